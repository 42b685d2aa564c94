/*
 * Covers the first run and the generated resource table. With no city_idx, the welcome page
 * replaces the main content and lists 50 cities. Typing narrows the list, and a tap stores the
 * city's index, swaps the pages and starts a fetch that fails against the closed port. The second
 * test checks that R constants name the expected compiled resources.
 */
package mdd.vaktija;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WelcomePageTest {

  @Test
  public void firstRunListsCitiesFiltersAndSavesTheTappedOne() throws Exception {
    MainActivity activity = Harness.launch(Harness.nothingListening(), -1);
    View welcome = activity.findViewById(R.id.welcomePage);
    ListView list = activity.findViewById(R.id.welcomeCityList);
    assertEquals(View.VISIBLE, welcome.getVisibility());
    assertEquals(View.GONE, activity.findViewById(R.id.mainContent).getVisibility());
    assertEquals(50, list.getAdapter().getCount());

    ((EditText) activity.findViewById(R.id.welcomeCitySearch)).setText("Tu");
    // The filtered count may update only on a later main-looper pass, hence the wait rather than
    // an immediate check.
    Harness.waitUntil(() -> list.getAdapter().getCount() == 1);
    assertEquals("Tuzla", list.getAdapter().getItem(0));

    shadowOf(list).performItemClick(0);
    // The stored value is the city's index in the full list (42), not its position in the filtered
    // one (0).
    assertEquals(42, Harness.prefs().getInt("city_idx", -1));
    assertEquals(View.GONE, welcome.getVisibility());
    assertEquals(View.VISIBLE, activity.findViewById(R.id.mainContent).getVisibility());
    Harness.waitUntil(() -> Harness.listMessage(activity).startsWith("Greška"));
  }

  @Test
  public void compiledResourcesAnswerRJavasNumbers() {
    Resources res = RuntimeEnvironment.getApplication().getResources();
    // getResourceName returns package:type/entry, so a mismatch means R's numbers and the compiled
    // resource table disagree.
    assertEquals("mdd.vaktija:layout/prayer_row", res.getResourceName(R.layout.prayer_row));
    assertEquals("mdd.vaktija:id/welcomePage", res.getResourceName(R.id.welcomePage));
    assertEquals("mdd.vaktija:color/text_dim", res.getResourceName(R.color.text_dim));
    assertEquals("mdd.vaktija:drawable/prayer_row_current_bg",
        res.getResourceName(R.drawable.prayer_row_current_bg));
    // The dot in Theme.Vaktija becomes an underscore in the R field name.
    assertEquals("mdd.vaktija:style/Theme.Vaktija", res.getResourceName(R.style.Theme_Vaktija));
    assertNotEquals(0, res.getColor(R.color.text_dim, null));
  }
}
