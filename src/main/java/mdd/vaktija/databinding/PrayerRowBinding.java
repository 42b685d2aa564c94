/*
 * Binds the prayer_row layout: inflate builds one row, bind finds two TextViews by id beneath its
 * LinearLayout root, and the binding keeps the root and both views. Each call to inflate makes a
 * separate row with its own binding.
 */
package mdd.vaktija.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import mdd.vaktija.R;

public final class PrayerRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView prayerName;

  @NonNull
  public final TextView prayerTime;

  private PrayerRowBinding(@NonNull LinearLayout rootView, @NonNull TextView prayerName,
      @NonNull TextView prayerTime) {
    this.rootView = rootView;
    this.prayerName = prayerName;
    this.prayerTime = prayerTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PrayerRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PrayerRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the row's own root as the returned view even when a parent is given; the row is
    // then added to parent by hand.
    View root = inflater.inflate(R.layout.prayer_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PrayerRowBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a missing view can be reported by name.
    int id;
    // prayerName is looked up before prayerTime, so when both are missing only prayerName is
    // reported; a break leaves id on the failing lookup for the message below.
    missingId: {
      id = R.id.prayerName;
      TextView prayerName = ViewBindings.findChildViewById(rootView, id);
      if (prayerName == null) {
        break missingId;
      }

      id = R.id.prayerTime;
      TextView prayerTime = ViewBindings.findChildViewById(rootView, id);
      if (prayerTime == null) {
        break missingId;
      }

      return new PrayerRowBinding((LinearLayout) rootView, prayerName, prayerTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
