/*
 * Exercises the main screen from Sarajevo's cache, mostly with a closed port as api_url so that no
 * fetch can succeed. The tests cover the rows and the current-slot highlight, the ticking
 * countdown, both dates and the two night times. They also cover a refetch when the slot changes
 * on a day the cache lacks, the settings dialog with its Arabic-script switch, and the city picker
 * racing a slow earlier fetch. Last is the qibla compass driven by a rotation-vector sensor,
 * through pause, resume, drawing and Back.
 */
package mdd.vaktija;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import calendar.CalendarServer;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class PrayerScreenTest {
  private static final int SARAJEVO = 34;
  private static final String[] LABELS_BS =
      {"Zora", "Izlazak sunca", "Podne", "Ikindija", "Akšam", "Jacija"};

  private static String clock(int minutes) {
    // Turns minutes since midnight into HH:mm, wrapping the hours past a day: 1490 gives "00:50".
    // A negative input would print a minus sign, so callers keep minutes at zero or above.
    return String.format("%02d:%02d", (minutes / 60) % 24, minutes % 60);
  }

  private static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  private static String text(MainActivity activity, int id) {
    return text(activity.getWindow().getDecorView(), id);
  }

  private static int background(View view) {
    return shadowOf(view.getBackground()).getCreatedFromResId();
  }

  /** Sarajevo's cache holds today only, with the times in minutes given in ORDER. */
  private static MainActivity openWithTimes(int... minutes) throws Exception {
    String[] times = new String[minutes.length];
    for (int i = 0; i < minutes.length; i++) {
      times[i] = clock(minutes[i]);
    }
    Harness.writeToday(SARAJEVO, times);
    // Nothing can be fetched from this port, so whatever renders comes from the cache just
    // written.
    return Harness.launch(Harness.nothingListening(), SARAJEVO);
  }

  @Test
  public void rowsHighlightCountdownHijriDateAndNightTimes() throws Exception {
    Calendar now = Calendar.getInstance();
    int nowMins = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
    // Times three minutes apart around now; ORDER[next] is the first still ahead.
    int next = nowMins < 20 ? 0 : nowMins > 1420 ? 6 : 3;
    // Example: at 10:00 (600), next is 3 and the times are 09:51, 09:54, 09:57, 10:03, 10:06 and
    // 10:09, so Dhuhr is current and Asr is next. Before 00:20 all six times are ahead (next 0).
    // After 23:40 all six have passed (next 6). In both cases the current slot is Isha's. Every
    // value stays within 3..1436, so clock never wraps or goes negative.
    int[] minutes = new int[6];
    for (int i = 0; i < 6; i++) {
      // i - next spaces the slots three minutes apart around now. The extra 3 for slots at or
      // after next pushes them past now, leaving a six-minute gap with now in its middle.
      minutes[i] = nowMins + 3 * (i - next) + (i >= next ? 3 : 0);
    }
    int current = next == 3 ? 2 : 5; // Dhuhr's slot, else Isha's across midnight
    MainActivity activity = openWithTimes(minutes);

    LinearLayout rows = activity.findViewById(R.id.prayerList);
    assertEquals(6, rows.getChildCount());
    for (int i = 0; i < 6; i++) {
      View row = rows.getChildAt(i);
      assertEquals(LABELS_BS[i], text(row, R.id.prayerName));
      assertEquals(clock(minutes[i]), text(row, R.id.prayerTime));
      assertEquals(i == current ? R.drawable.prayer_row_current_bg : R.drawable.prayer_row_bg,
          background(row));
    }
    // next % 6 maps 6, where every slot has passed, to Fajr's label.
    assertEquals(LABELS_BS[next % 6] + " za", text(activity, R.id.nextName));

    TextView countdown = activity.findViewById(R.id.countdown);
    String first = countdown.getText().toString();
    assertTrue(first, first.matches("\\d\\d:\\d\\d:\\d\\d"));
    // The sleep moves the real clock by more than a second. idleFor advances Robolectric's looper
    // clock by one second, so a tick the screen schedules on the main looper runs before the text
    // is compared.
    Thread.sleep(1100);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertNotEquals(first, countdown.getText().toString());

    // The hijri parts come from the fixed day 12, month 12 and year 1447 that Harness.writeToday
    // writes.
    assertEquals("12. Zul-hidzdze 1447. h.", text(activity, R.id.hijriDisplay));
    String date =
        new SimpleDateFormat("d. MMMM yyyy.", Locale.forLanguageTag("bs")).format(new Date());
    assertTrue(text(activity, R.id.dateDisplay).endsWith(date));

    // night is the span from Maghrib to the next day's Fajr. For Maghrib 16:30 (990) and Fajr
    // 05:01 (301), night is 751. The midnight value is then 990 + 375, shown as 22:45, and the
    // last third is 990 + 500 = 1490, shown as 00:50.
    int night = minutes[0] + 1440 - minutes[4];
    assertEquals(clock(minutes[4] + night / 2), text(activity, R.id.midnightVal));
    assertEquals(clock(minutes[4] + night * 2 / 3), text(activity, R.id.lastthirdVal));
  }

  @Test
  public void slotChangeOnADayTheCacheLacksFetchesTheMonthAgain() throws Exception {
    CalendarServer server = CalendarServer.start();
    TimeZone zone = TimeZone.getDefault();
    try {
      // a zone where it is now about 12:00, in Dhuhr's slot
      int noon = (int) (43_200_000L - System.currentTimeMillis() % 86_400_000L);
      TimeZone.setDefault(new SimpleTimeZone(noon, "noon"));
      Harness.writeToday(SARAJEVO, "05:00", "07:00", "11:00", "14:00", "16:00", "18:00");
      MainActivity activity = Harness.launch(server.url(), SARAJEVO);
      assertEquals(6, ((LinearLayout) activity.findViewById(R.id.prayerList)).getChildCount());

      // three hours on, in Asr's slot, with today gone from the cache
      assertTrue(Harness.cacheFile(SARAJEVO).delete());
      // Three hours on is about 15:00, which lies between Asr (14:00) and Maghrib (16:00). idleFor
      // lets the screen's next tick notice the slot change. The wait passes only once a fetch has
      // written city_34.json again.
      TimeZone.setDefault(new SimpleTimeZone(noon + 3 * 3_600_000, "afternoon"));
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
      Harness.waitUntil(() -> Harness.cacheFile(SARAJEVO).exists());
    } finally {
      // The default zone is global to the JVM, so it is restored even when an assertion fails.
      TimeZone.setDefault(zone);
      server.stop();
    }
  }

  @Test
  public void settingsShowCityAndSwitchLabelsToArabicScriptFromCache() throws Exception {
    MainActivity activity = openWithTimes(300, 400, 700, 900, 1000, 1100);
    activity.findViewById(R.id.settingsBtn).performClick();
    Dialog dialog = ShadowDialog.getLatestDialog();
    View content = dialog.findViewById(android.R.id.content);
    assertEquals("Sarajevo", text(content, R.id.settingsCityName));
    assertEquals("Verzija 1.1", text(content, R.id.settingsVersion));
    assertEquals(R.drawable.next_bg, background(dialog.findViewById(R.id.langBs)));

    dialog.findViewById(R.id.langArScr).performClick();
    // The Arabic-script button stores lang_mode 2 at once, while the dialog is still open.
    assertEquals(2, Harness.prefs().getInt("lang_mode", -1));
    assertEquals(R.drawable.next_bg, background(dialog.findViewById(R.id.langArScr)));
    assertEquals(R.drawable.lang_btn_bg, background(dialog.findViewById(R.id.langBs)));
    LinearLayout rows = activity.findViewById(R.id.prayerList);
    // The labels change from the cache alone, since nothing can be fetched here.
    assertEquals("الفجر", text(rows.getChildAt(0), R.id.prayerName));
    assertTrue(text(activity, R.id.nextName).matches("\\p{InArabic}.* za"));

    dialog.findViewById(R.id.settingsClose).performClick();
    assertFalse(dialog.isShowing());
  }

  @Test
  public void cityRowOpensPickerWhoseChoiceIsFetchedAndShown() throws Exception {
    CalendarServer server = CalendarServer.start();
    // The socket is bound but not accepted until later. Sarajevo's request therefore connects
    // through the backlog and waits for an answer that the test writes by hand.
    try (ServerSocket slow = new ServerSocket(0)) {
      // Sarajevo's fetch waits on a socket that answers only after Tuzla has been picked
      MainActivity activity =
          Harness.launch("http://127.0.0.1:" + slow.getLocalPort() + "/v1/calendar", SARAJEVO);
      // Only fetches started after this point use the server. Sarajevo's fetch is already under
      // way and still waits on the slow socket.
      Harness.prefs().edit().putString("api_url", server.url()).commit();
      activity.findViewById(R.id.settingsBtn).performClick();
      Dialog settings = ShadowDialog.getLatestDialog();
      settings.findViewById(R.id.settingsCityRow).performClick();
      assertFalse(settings.isShowing());

      Dialog picker = ShadowDialog.getLatestDialog();
      ListView list = picker.findViewById(R.id.cityList);
      ((EditText) picker.findViewById(R.id.citySearch)).setText("Tuz");
      Harness.waitUntil(() -> list.getAdapter().getCount() == 1);
      shadowOf(list).performItemClick(0);
      assertFalse(picker.isShowing());
      // 42 is Tuzla's index in the full city list, not its filtered position 0.
      assertEquals(42, Harness.prefs().getInt("city_idx", -1));

      LinearLayout rows = activity.findViewById(R.id.prayerList);
      Harness.waitUntil(() -> rows.getChildCount() == 6);
      // Tuzla's cache and its first time are kept, to show that Sarajevo's late answer changes
      // neither.
      String tuzla = Harness.read(Harness.cacheFile(42));
      String fajr = text(rows.getChildAt(0), R.id.prayerTime);

      String day = new SimpleDateFormat("dd-MM-yyyy", Locale.ROOT).format(new Date());
      // A one-day month in the service's shape, for today's dd-MM-yyyy date. It has a zone suffix
      // and only a Fajr time, unlike anything the server sends.
      byte[] month = ("{\"data\":[{\"timings\":{\"Fajr\":\"05:01 (CET)\"},\"date\":{\"gregorian\":"
          + "{\"date\":\"" + day + "\"},\"hijri\":{\"day\":\"1\",\"month\":{\"number\":1},"
          + "\"year\":\"1448\"}}}]}").getBytes(StandardCharsets.UTF_8);
      try (Socket fetch = slow.accept(); OutputStream out = fetch.getOutputStream()) {
        out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + month.length + "\r\n\r\n").getBytes(
            StandardCharsets.US_ASCII));
        out.write(month);
        // The wait ends only once the late answer has been saved under Sarajevo's own file.
        Harness.waitUntil(() -> Harness.cacheFile(SARAJEVO).exists());
      }
      // Gives the fetch thread time to post to the main thread, and idle then runs whatever it
      // posted.
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals(tuzla, Harness.read(Harness.cacheFile(42)));
      assertEquals(fajr, text(rows.getChildAt(0), R.id.prayerTime));
      assertEquals(6, rows.getChildCount());
    } finally {
      server.stop();
    }
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void compassShowsQiblaTurnsWithTheSensorAndBackCloses() throws Exception {
    Harness.writeToday(SARAJEVO, "05:00", "06:40", "11:40", "13:50", "16:10", "17:50");
    ActivityController<MainActivity> controller =
        Harness.controller(Harness.nothingListening(), SARAJEVO);
    MainActivity activity = controller.get();
    SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
    Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
    // The shadow SensorManager offers no sensors until one is added, and this one is added before
    // the compass opens.
    shadowOf(sensors).addSensor(rotation);

    activity.findViewById(R.id.compassBtn).performClick();
    assertEquals(View.VISIBLE, activity.findViewById(R.id.compassPage).getVisibility());
    assertEquals("KIBLA — 134° (Sarajevo)", text(activity, R.id.compassAngle));
    FrameLayout container = activity.findViewById(R.id.compassContainer);
    MainActivity.CompassView compass = (MainActivity.CompassView) container.getChildAt(0);
    assertEquals(134, (int) compass.getQiblaAngle());

    // a turn of 90 degrees about the vertical axis
    float half = (float) Math.sin(Math.PI / 4);
    // Values are x, y, z and w of a unit quaternion; z = w = sin 45° is a 90° turn about the
    // vertical axis. That turn gives an azimuth of -90°, which the assertion expects as 270 on a
    // 0..360 scale.
    shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
        .setSensor(rotation).setValues(new float[] {0f, 0f, half, half}).setTimestamp(1).build());
    assertEquals(270f, compass.getCurrentAzimuth(), 0.5f);

    // the arrowhead lies along the line's last 28 px, pointing away from the centre
    compass.layout(0, 0, 400, 400);
    Bitmap shot = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
    compass.draw(new Canvas(shot));
    // The arrow's direction is qibla minus azimuth, clockwise from screen up: 134 - 270 = -136°.
    // The sampled point lies 133 px (180 * 0.85 - 20) from the centre (200, 200) along (sin,
    // -cos), and 8 px across that line along (cos, sin). That puts it at pixel (101, 290).
    double angle = Math.toRadians(compass.getQiblaAngle() - compass.getCurrentAzimuth());
    double along = 180 * 0.85 - 20; // 20 px back from the tip, and 8 px to the line's side
    int x = (int) (200 + Math.sin(angle) * along + Math.cos(angle) * 8);
    int y = (int) (200 - Math.cos(angle) * along + Math.sin(angle) * 8);
    assertEquals(0xFFC8A96E, shot.getPixel(x, y));

    controller.pause();
    assertTrue(shadowOf(sensors).getListeners().isEmpty());
    controller.resume();
    shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
        .setSensor(rotation).setValues(new float[] {0f, 0f, 0f, 1f}).setTimestamp(2).build());
    // After resume, the identity quaternion gives azimuth 0, which only a listener registered
    // again could report.
    assertEquals(0f, compass.getCurrentAzimuth(), 0.5f);

    // The first Back only closes the compass page and brings back the main content. The second
    // Back, with no page open, finishes the activity.
    activity.getOnBackPressedDispatcher().onBackPressed();
    assertEquals(View.GONE, activity.findViewById(R.id.compassPage).getVisibility());
    assertEquals(View.VISIBLE, activity.findViewById(R.id.mainContent).getVisibility());
    activity.getOnBackPressedDispatcher().onBackPressed();
    assertTrue(activity.isFinishing());
    // an activity kept alive by that Back still closes a reopened compass page on Back
    activity.findViewById(R.id.compassBtn).performClick();
    activity.getOnBackPressedDispatcher().onBackPressed();
    assertEquals(View.GONE, activity.findViewById(R.id.compassPage).getVisibility());
  }
}
