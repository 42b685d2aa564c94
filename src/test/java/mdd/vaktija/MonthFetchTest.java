/*
 * Runs MainActivity against the local CalendarServer, or against a port nothing listens on, and
 * checks how a month of timings is fetched and cached. With no cache, the whole month is stored
 * with plain HH:mm times and today is rendered. An HTTP error or a refused connection puts its
 * message in place of the rows and leaves no cache. A cache holding today renders with no network,
 * and a cache whose times still carry a "(zone)" suffix is replaced by a fresh fetch.
 */
package mdd.vaktija;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import calendar.CalendarServer;
import java.time.YearMonth;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MonthFetchTest {
  private static final int SARAJEVO = 34;
  private CalendarServer server;

  @Before
  public void startStandIn() throws Exception {
    server = CalendarServer.start();
  }

  @After
  public void stopStandIn() {
    server.stop();
  }

  private static LinearLayout rows(MainActivity activity) {
    return activity.findViewById(R.id.prayerList);
  }

  private static String time(MainActivity activity, int row) {
    return ((TextView) rows(activity).getChildAt(row).findViewById(R.id.prayerTime))
        .getText().toString();
  }

  @Test
  public void withoutCacheFetchesTheMonthCachesItCleanAndRendersToday() throws Exception {
    MainActivity activity = Harness.launch(server.url(), SARAJEVO);
    Harness.waitUntil(() -> rows(activity).getChildCount() == 6);

    JSONArray month = new JSONArray(Harness.read(Harness.cacheFile(SARAJEVO)));
    // The server answers every day of the asked month and the app keeps them all, so a 31-day
    // month leaves 31 entries.
    assertEquals(YearMonth.now().lengthOfMonth(), month.length());
    // The server sends times as "HH:mm (zone)", so the absence of "(" shows the zone was stripped
    // before saving.
    assertFalse(month.toString().contains("("));
    JSONObject today = null;
    for (int i = 0; i < month.length(); i++) {
      // If no entry is dated today, today stays null and the next getJSONObject call throws
      // NullPointerException, which fails the test.
      if (month.getJSONObject(i).getString("date").equals(Harness.today())) {
        today = month.getJSONObject(i);
      }
    }
    JSONObject timings = today.getJSONObject("timings");
    for (int i = 0; i < Harness.ORDER.length; i++) {
      assertTrue(timings.getString(Harness.ORDER[i]).matches("\\d\\d:\\d\\d"));
      assertEquals(timings.getString(Harness.ORDER[i]), time(activity, i));
    }
  }

  @Test
  public void failedFetchesShowTheirErrorInTheList() throws Exception {
    // Changing the path to /v1/missing makes the server answer 404 with a JSON body. The expected
    // message therefore holds both the status and the start of that body.
    MainActivity notFound = Harness.launch(server.url().replace("calendar", "missing"), SARAJEVO);
    Harness.waitUntil(() -> !Harness.listMessage(notFound).startsWith("Učitavanje"));
    String message = Harness.listMessage(notFound);
    assertTrue(message, message.startsWith("HTTP 404: {"));

    // A second activity in the same test. launch overwrites api_url with a closed port, so this
    // fetch fails on connecting rather than on status.
    MainActivity refused = Harness.launch(Harness.nothingListening(), SARAJEVO);
    Harness.waitUntil(() -> !Harness.listMessage(refused).startsWith("Učitavanje"));
    message = Harness.listMessage(refused);
    assertTrue(message, message.startsWith("Greška: "));
    assertFalse(Harness.cacheFile(SARAJEVO).exists());
  }

  @Test
  public void returningRunRendersTheCacheOfflineAndHidesTheDateBarOnAPhone() throws Exception {
    Harness.writeToday(SARAJEVO, "05:01", "06:45", "11:50", "14:20", "16:30", "18:05");
    MainActivity activity = Harness.launch(Harness.nothingListening(), SARAJEVO);
    // This is checked right after launch, without waiting. With nothing listening, six rows can
    // only have come from today's cache during setup.
    assertEquals(6, rows(activity).getChildCount());
    assertEquals("05:01", time(activity, 0));
    assertEquals(View.GONE, activity.findViewById(R.id.dateWrap).getVisibility());
  }

  @Test
  public void cacheStillCarryingZonesIsDeletedAndFetchedAgain() throws Exception {
    Harness.writeToday(SARAJEVO, "05:01 (CET)", "06:45 (CET)", "11:50 (CET)", "14:20 (CET)",
        "16:30 (CET)", "18:05 (CET)");
    MainActivity activity = Harness.launch(server.url(), SARAJEVO);
    Harness.waitUntil(() -> rows(activity).getChildCount() == 6);
    String cache = Harness.read(Harness.cacheFile(SARAJEVO));
    assertFalse(cache.contains("("));
    // A full month's length shows the one-day file was replaced by a new fetch rather than reused.
    assertEquals(YearMonth.now().lengthOfMonth(), new JSONArray(cache).length());
  }
}
