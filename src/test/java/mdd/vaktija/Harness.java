/*
 * Shared helpers that store the app's preferences and a one-day cache file, launch MainActivity,
 * and pump the main looper until a background fetch has posted its result. setup runs create,
 * start and resume in one call, so api_url, city_idx and any city_N.json must be written before
 * launch or controller is called. The other helpers read back what the activity produced: the
 * message standing in the prayer list, the cache file, and today's date in the yyyy-MM-dd form the
 * cache uses.
 */
package mdd.vaktija;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts MainActivity as Android does, after the settings a test gives, and waits on its fetch. */
final class Harness {
  /** The six keys of a day's timings, in the order the rows show them. */
  static final String[] ORDER = {"Fajr", "Sunrise", "Dhuhr", "Asr", "Maghrib", "Isha"};

  private Harness() {}

  static SharedPreferences prefs() {
    return RuntimeEnvironment.getApplication()
        .getSharedPreferences("vaktija", Context.MODE_PRIVATE);
  }

  /** Created, started and resumed, with api_url set first; city -1 is a fresh install. */
  static MainActivity launch(String apiUrl, int city) {
    return controller(apiUrl, city).get();
  }

  static ActivityController<MainActivity> controller(String apiUrl, int city) {
    SharedPreferences.Editor edit = prefs().edit().putString("api_url", apiUrl);
    // A negative city writes no city_idx, which the tests use as a fresh install; it never removes
    // a value already stored.
    if (city >= 0) {
      edit.putInt("city_idx", city);
    }
    // commit stores the values synchronously, so they are in place before setup starts the
    // activity.
    edit.commit();
    return Robolectric.buildActivity(MainActivity.class).setup();
  }

  /** A loopback address where nothing listens. */
  static String nothingListening() throws IOException {
    // Port 0 lets the system pick a free port. The socket closes when the try block ends, so a
    // connection to that port is refused.
    try (ServerSocket socket = new ServerSocket(0)) {
      return "http://127.0.0.1:" + socket.getLocalPort() + "/v1/calendar";
    }
  }

  /** Runs the main looper until the condition holds (the fetch runs on its own thread). */
  static void waitUntil(BooleanSupplier condition) throws InterruptedException {
    long end = System.currentTimeMillis() + 20_000;
    while (true) {
      // Runs every task already posted to the main looper, so a result the fetch thread posts back
      // is handled before the condition is checked. The loop gives up with an AssertionError after
      // 20 seconds.
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.getAsBoolean()) {
        return;
      }
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out");
      }
      Thread.sleep(20);
    }
  }

  /** The message shown in place of the prayer rows, or "" while rows show. */
  static String listMessage(MainActivity activity) {
    LinearLayout list = activity.findViewById(R.id.prayerList);
    // An empty list gives null here, and null is not a TextView, so an empty list also yields "".
    View first = list.getChildAt(0);
    return first instanceof TextView ? ((TextView) first).getText().toString() : "";
  }

  static File cacheFile(int city) {
    return new File(RuntimeEnvironment.getApplication().getFilesDir(), "city_" + city + ".json");
  }

  static String today() {
    Calendar now = Calendar.getInstance();
    // Uses the JVM default time zone, so a test that changes that zone also moves this date.
    // Months are zero-based, hence the +1: day 5 of month index 2 gives "-03-05".
    return String.format("%04d-%02d-%02d", now.get(Calendar.YEAR),
        now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
  }

  /** Writes city_N.json holding only today, with the six times given in ORDER. */
  static void writeToday(int city, String... times) throws IOException {
    StringBuilder timings = new StringBuilder();
    for (int i = 0; i < ORDER.length; i++) {
      timings.append(i == 0 ? "" : ",").append('"').append(ORDER[i]).append("\":\"")
          .append(times[i]).append('"');
    }
    // The result is a one-element array,
    // [{"date":...,"timings":{"Fajr":"05:01",...},"hijri":{...}}]. Its hijri day 12, month 12 and
    // year 1447 are fixed whatever the date. times needs six entries, or the loop throws
    // ArrayIndexOutOfBoundsException.
    String day = "[{\"date\":\"" + today() + "\",\"timings\":{" + timings
        + "},\"hijri\":{\"day\":\"12\",\"month\":12,\"year\":\"1447\"}}]";
    Files.write(cacheFile(city).toPath(), day.getBytes(StandardCharsets.UTF_8));
  }

  static String read(File file) throws IOException {
    return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
  }
}
