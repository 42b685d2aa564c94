/*
 * Draws the app's first screen to target/start.png and asserts nothing. The Config qualifiers fix
 * the window at 360x640 dp at xhdpi, which is 2 px per dp, so the picture is 720x1280 px. Without
 * the city property, the shot shows the welcome page of a fresh install. With it set, the shot
 * shows rows or an error after the pick.
 */
package mdd.vaktija;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import calendar.CalendarServer;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command, not a test (the default test run skips it by name): starts the
 * calendar stand-in, starts MainActivity on a fresh install and saves the window as
 * target/start.png. With -Dcity=NAME it first types NAME into the welcome search and taps the
 * first match, as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

  @Test
  public void start() throws Exception {
    CalendarServer server = CalendarServer.start();
    try {
      MainActivity activity = Harness.launch(server.url(), -1);
      String city = System.getProperty("city");
      if (city != null) {
        ListView list = activity.findViewById(R.id.welcomeCityList);
        ((EditText) activity.findViewById(R.id.welcomeCitySearch)).setText(city);
        // The wait is for at most one match rather than exactly one, so it also ends when the name
        // matches nothing.
        Harness.waitUntil(() -> list.getAdapter().getCount() <= 1);
        shadowOf(list).performItemClick(0);
        // rows, or an error message, replace "Učitavanje..."
        Harness.waitUntil(() -> !Harness.listMessage(activity).startsWith("Učitavanje"));
      }
      // Runs any layout or drawing work still posted, so the shot shows the settled screen.
      shadowOf(Looper.getMainLooper()).idle();
      View window = activity.getWindow().getDecorView();
      Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
          Bitmap.Config.ARGB_8888);
      window.draw(new Canvas(shot));
      // The path is relative to the working directory, and FileOutputStream throws if target does
      // not exist.
      File png = new File("target/start.png");
      try (FileOutputStream out = new FileOutputStream(png)) {
        // PNG is lossless, so the quality value of 100 has no effect.
        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      System.out.println("Saved " + png.getAbsolutePath());
    } finally {
      server.stop();
    }
  }
}
