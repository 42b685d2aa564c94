/*
 * Inflates each generated view binding under Robolectric and checks it against the R.id table.
 * Every public instance field must hold the very view that findViewById returns from the binding's
 * root for the id of the same name. The number of such fields must equal a count fixed per layout.
 */
package mdd.vaktija;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.view.LayoutInflater;
import android.view.View;
import androidx.viewbinding.ViewBinding;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import mdd.vaktija.databinding.ActivityMainBinding;
import mdd.vaktija.databinding.DialogCityPickerBinding;
import mdd.vaktija.databinding.DialogSettingsBinding;
import mdd.vaktija.databinding.DialogWelcomeBinding;
import mdd.vaktija.databinding.ListItemCityBinding;
import mdd.vaktija.databinding.PrayerRowBinding;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BindingsTest {

  /** Each public field is the view of the same-named id, of the declared type. */
  private static void assertBound(ViewBinding binding, int fields) throws Exception {
    View root = binding.getRoot();
    int seen = 0;
    // getFields lists public fields only, inherited ones included, and static ones are skipped. A
    // field with no R.id entry of its name makes getField throw NoSuchFieldException, which fails
    // the test.
    for (Field field : binding.getClass().getFields()) {
      if (Modifier.isStatic(field.getModifiers())) {
        continue;
      }
      View view = root.findViewById(R.id.class.getField(field.getName()).getInt(null));
      assertNotNull(field.getName(), view);
      assertSame(field.getName(), view, field.get(binding));
      seen++;
    }
    // The fixed count catches a layout whose id was added or removed, since that adds or drops a
    // field.
    assertEquals(fields, seen);
  }

  @Test
  public void eachBindingInflatesItsLayoutWithItsViews() throws Exception {
    LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
    assertBound(ActivityMainBinding.inflate(inflater), 20);
    assertBound(DialogSettingsBinding.inflate(inflater), 7);
    assertBound(DialogCityPickerBinding.inflate(inflater), 3);
    assertBound(DialogWelcomeBinding.inflate(inflater), 1);
    assertBound(PrayerRowBinding.inflate(inflater), 2);
    // Only the root is checked for this binding, so its fields are not compared with the layout.
    assertNotNull(ListItemCityBinding.inflate(inflater).getRoot());
  }
}
