/*
 * Binds the dialog_city_picker layout to a LinearLayout root holding a ListView, an EditText and a
 * TextView, which bind finds by id after inflate builds the tree. bind either returns a binding
 * with all three views set or throws, naming the first one absent.
 */
package mdd.vaktija.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import mdd.vaktija.R;

public final class DialogCityPickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView cityList;

  @NonNull
  public final EditText citySearch;

  @NonNull
  public final TextView dialogTitle;

  private DialogCityPickerBinding(@NonNull LinearLayout rootView, @NonNull ListView cityList,
      @NonNull EditText citySearch, @NonNull TextView dialogTitle) {
    this.rootView = rootView;
    this.cityList = cityList;
    this.citySearch = citySearch;
    this.dialogTitle = dialogTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCityPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCityPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view the layout root, so bind casts and searches the right
    // view; addView then attaches it when asked, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.dialog_city_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCityPickerBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a missing view can be reported by name.
    int id;
    // Lookups run cityList, citySearch, dialogTitle; a break leaves id at the failing one, so a
    // missing citySearch is reported as mdd.vaktija:id/citySearch even if dialogTitle is missing
    // too.
    missingId: {
      id = R.id.cityList;
      ListView cityList = ViewBindings.findChildViewById(rootView, id);
      if (cityList == null) {
        break missingId;
      }

      id = R.id.citySearch;
      EditText citySearch = ViewBindings.findChildViewById(rootView, id);
      if (citySearch == null) {
        break missingId;
      }

      id = R.id.dialogTitle;
      TextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitle == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new DialogCityPickerBinding((LinearLayout) rootView, cityList, citySearch, dialogTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
