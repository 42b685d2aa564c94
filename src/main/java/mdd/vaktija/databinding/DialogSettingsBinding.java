/*
 * Binds the dialog_settings layout: inflate builds the tree, bind finds three Buttons, two
 * TextViews and a nested LinearLayout by id, and the private constructor stores them beside the
 * LinearLayout root. Every field is non-null once a binding exists, because bind throws before
 * construction if any lookup fails.
 */
package mdd.vaktija.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import mdd.vaktija.R;

/**
 * Callers use the public fields in place of findViewById; settingsCityRow is a container found
 * below the root, not the root itself.
 */
public final class DialogSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button langAr;

  @NonNull
  public final Button langArScr;

  @NonNull
  public final Button langBs;

  @NonNull
  public final TextView settingsCityName;

  @NonNull
  public final LinearLayout settingsCityRow;

  @NonNull
  public final Button settingsClose;

  @NonNull
  public final TextView settingsVersion;

  /**
   * Reached only from bind, with every argument already checked for null.
   */
  private DialogSettingsBinding(@NonNull LinearLayout rootView, @NonNull Button langAr,
      @NonNull Button langArScr, @NonNull Button langBs, @NonNull TextView settingsCityName,
      @NonNull LinearLayout settingsCityRow, @NonNull Button settingsClose,
      @NonNull TextView settingsVersion) {
    this.rootView = rootView;
    this.langAr = langAr;
    this.langArScr = langArScr;
    this.langBs = langBs;
    this.settingsCityName = settingsCityName;
    this.settingsCityRow = settingsCityRow;
    this.settingsClose = settingsClose;
    this.settingsVersion = settingsVersion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view the layout's root, with parent used only for layout params;
    // attaching happens on the next lines and calls addView on parent.
    View root = inflater.inflate(R.layout.dialog_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSettingsBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a missing view can be reported by name.
    int id;
    // Seven lookups run in fixed order, and the first null ends the block with id set to that
    // view's id, so only the earliest missing view is reported. Example: with langAr present and
    // langArScr absent, the message names mdd.vaktija:id/langArScr.
    missingId: {
      id = R.id.langAr;
      Button langAr = ViewBindings.findChildViewById(rootView, id);
      if (langAr == null) {
        break missingId;
      }

      id = R.id.langArScr;
      Button langArScr = ViewBindings.findChildViewById(rootView, id);
      if (langArScr == null) {
        break missingId;
      }

      id = R.id.langBs;
      Button langBs = ViewBindings.findChildViewById(rootView, id);
      if (langBs == null) {
        break missingId;
      }

      id = R.id.settingsCityName;
      TextView settingsCityName = ViewBindings.findChildViewById(rootView, id);
      if (settingsCityName == null) {
        break missingId;
      }

      id = R.id.settingsCityRow;
      LinearLayout settingsCityRow = ViewBindings.findChildViewById(rootView, id);
      if (settingsCityRow == null) {
        break missingId;
      }

      id = R.id.settingsClose;
      Button settingsClose = ViewBindings.findChildViewById(rootView, id);
      if (settingsClose == null) {
        break missingId;
      }

      id = R.id.settingsVersion;
      TextView settingsVersion = ViewBindings.findChildViewById(rootView, id);
      if (settingsVersion == null) {
        break missingId;
      }

      // Casting to LinearLayout means the layout's root type must match, or ClassCastException is
      // thrown.
      return new DialogSettingsBinding((LinearLayout) rootView, langAr, langArScr, langBs,
          settingsCityName, settingsCityRow, settingsClose, settingsVersion);
    }
    // Only reached by a break, so id is the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
