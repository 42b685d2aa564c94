/*
 * Wraps the activity_main layout in typed references: inflate builds the view tree from the
 * layout, bind looks up twenty views by id beneath the root and hands them to the private
 * constructor, and the resulting object keeps the root plus each view as final fields. Because
 * bind throws before construction when any lookup fails, a binding never exists with a null view
 * field. Callers either inflate a fresh tree or bind one they already have, and in both cases the
 * root must be a FrameLayout, since bind casts it.
 */
package mdd.vaktija.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import mdd.vaktija.R;

/**
 * Holds one final reference per looked-up view; the fields are public, so callers read them
 * directly instead of repeating id lookups.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * The top view of the inflated tree, kept private and exposed only through getRoot.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView compassAngle;

  @NonNull
  public final ImageView compassBtn;

  @NonNull
  public final FrameLayout compassContainer;

  @NonNull
  public final FrameLayout compassPage;

  @NonNull
  public final TextView countdown;

  @NonNull
  public final TextView dateDisplay;

  @NonNull
  public final LinearLayout dateWrap;

  @NonNull
  public final TextView headerTitle;

  @NonNull
  public final TextView hijriDisplay;

  @NonNull
  public final TextView lastthirdVal;

  @NonNull
  public final ScrollView mainContent;

  @NonNull
  public final TextView midnightVal;

  @NonNull
  public final LinearLayout nextBox;

  @NonNull
  public final TextView nextLabel;

  @NonNull
  public final TextView nextName;

  @NonNull
  public final LinearLayout prayerList;

  @NonNull
  public final ImageView settingsBtn;

  @NonNull
  public final ListView welcomeCityList;

  @NonNull
  public final EditText welcomeCitySearch;

  @NonNull
  public final LinearLayout welcomePage;

  /**
   * Private so that instances come only from bind, which has already checked every argument for
   * null.
   */
  private ActivityMainBinding(@NonNull FrameLayout rootView, @NonNull TextView compassAngle,
      @NonNull ImageView compassBtn, @NonNull FrameLayout compassContainer,
      @NonNull FrameLayout compassPage, @NonNull TextView countdown, @NonNull TextView dateDisplay,
      @NonNull LinearLayout dateWrap, @NonNull TextView headerTitle, @NonNull TextView hijriDisplay,
      @NonNull TextView lastthirdVal, @NonNull ScrollView mainContent,
      @NonNull TextView midnightVal, @NonNull LinearLayout nextBox, @NonNull TextView nextLabel,
      @NonNull TextView nextName, @NonNull LinearLayout prayerList,
      @NonNull ImageView settingsBtn, @NonNull ListView welcomeCityList,
      @NonNull EditText welcomeCitySearch, @NonNull LinearLayout welcomePage) {
    this.rootView = rootView;
    this.compassAngle = compassAngle;
    this.compassBtn = compassBtn;
    this.compassContainer = compassContainer;
    this.compassPage = compassPage;
    this.countdown = countdown;
    this.dateDisplay = dateDisplay;
    this.dateWrap = dateWrap;
    this.headerTitle = headerTitle;
    this.hijriDisplay = hijriDisplay;
    this.lastthirdVal = lastthirdVal;
    this.mainContent = mainContent;
    this.midnightVal = midnightVal;
    this.nextBox = nextBox;
    this.nextLabel = nextLabel;
    this.nextName = nextName;
    this.prayerList = prayerList;
    this.settingsBtn = settingsBtn;
    this.welcomeCityList = welcomeCityList;
    this.welcomeCitySearch = welcomeCitySearch;
    this.welcomePage = welcomePage;
  }

  /**
   * Returns the FrameLayout that bind received, which is the layout's own top view rather than any
   * parent it was attached to.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the layout's root gets no layout params from a container and is
   * left detached.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching, so inflate returns the layout's own root; with true it
    // would return parent instead, and bind would then search and cast the wrong view. parent is
    // still passed so the root's layout params are generated for that container.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // Attaching is done by hand after inflating; parent must be non-null whenever attachToParent
    // is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view whose descendants carry these ids, including a tree inflated elsewhere;
   * lookups run in the order written and stop at the first one that comes back null.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a missing view can be reported by name.
    int id;
    // The labeled block lets each failed lookup jump straight to the error below, skipping the
    // constructor call; reaching the return means every view was found. Example: if compassAngle
    // is present but compassBtn is not, the block ends with id left at R.id.compassBtn, and that
    // is the name reported even if later views are missing too.
    missingId: {
      id = R.id.compassAngle;
      // findChildViewById searches beneath rootView and returns null when no view there has the
      // id.
      TextView compassAngle = ViewBindings.findChildViewById(rootView, id);
      if (compassAngle == null) {
        break missingId;
      }

      id = R.id.compassBtn;
      ImageView compassBtn = ViewBindings.findChildViewById(rootView, id);
      if (compassBtn == null) {
        break missingId;
      }

      id = R.id.compassContainer;
      FrameLayout compassContainer = ViewBindings.findChildViewById(rootView, id);
      if (compassContainer == null) {
        break missingId;
      }

      id = R.id.compassPage;
      FrameLayout compassPage = ViewBindings.findChildViewById(rootView, id);
      if (compassPage == null) {
        break missingId;
      }

      id = R.id.countdown;
      TextView countdown = ViewBindings.findChildViewById(rootView, id);
      if (countdown == null) {
        break missingId;
      }

      id = R.id.dateDisplay;
      TextView dateDisplay = ViewBindings.findChildViewById(rootView, id);
      if (dateDisplay == null) {
        break missingId;
      }

      id = R.id.dateWrap;
      LinearLayout dateWrap = ViewBindings.findChildViewById(rootView, id);
      if (dateWrap == null) {
        break missingId;
      }

      id = R.id.headerTitle;
      TextView headerTitle = ViewBindings.findChildViewById(rootView, id);
      if (headerTitle == null) {
        break missingId;
      }

      id = R.id.hijriDisplay;
      TextView hijriDisplay = ViewBindings.findChildViewById(rootView, id);
      if (hijriDisplay == null) {
        break missingId;
      }

      id = R.id.lastthirdVal;
      TextView lastthirdVal = ViewBindings.findChildViewById(rootView, id);
      if (lastthirdVal == null) {
        break missingId;
      }

      id = R.id.mainContent;
      ScrollView mainContent = ViewBindings.findChildViewById(rootView, id);
      if (mainContent == null) {
        break missingId;
      }

      id = R.id.midnightVal;
      TextView midnightVal = ViewBindings.findChildViewById(rootView, id);
      if (midnightVal == null) {
        break missingId;
      }

      id = R.id.nextBox;
      LinearLayout nextBox = ViewBindings.findChildViewById(rootView, id);
      if (nextBox == null) {
        break missingId;
      }

      id = R.id.nextLabel;
      TextView nextLabel = ViewBindings.findChildViewById(rootView, id);
      if (nextLabel == null) {
        break missingId;
      }

      id = R.id.nextName;
      TextView nextName = ViewBindings.findChildViewById(rootView, id);
      if (nextName == null) {
        break missingId;
      }

      id = R.id.prayerList;
      LinearLayout prayerList = ViewBindings.findChildViewById(rootView, id);
      if (prayerList == null) {
        break missingId;
      }

      id = R.id.settingsBtn;
      ImageView settingsBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingsBtn == null) {
        break missingId;
      }

      id = R.id.welcomeCityList;
      ListView welcomeCityList = ViewBindings.findChildViewById(rootView, id);
      if (welcomeCityList == null) {
        break missingId;
      }

      id = R.id.welcomeCitySearch;
      EditText welcomeCitySearch = ViewBindings.findChildViewById(rootView, id);
      if (welcomeCitySearch == null) {
        break missingId;
      }

      id = R.id.welcomePage;
      LinearLayout welcomePage = ViewBindings.findChildViewById(rootView, id);
      if (welcomePage == null) {
        break missingId;
      }

      // The cast requires the root to be a FrameLayout; any other root type throws
      // ClassCastException here even when all twenty views exist.
      return new ActivityMainBinding((FrameLayout) rootView, compassAngle, compassBtn,
          compassContainer, compassPage, countdown, dateDisplay, dateWrap, headerTitle,
          hijriDisplay, lastthirdVal, mainContent, midnightVal, nextBox, nextLabel, nextName,
          prayerList, settingsBtn, welcomeCityList, welcomeCitySearch, welcomePage);
    }
    // Only reached through a break, so id still holds the lookup that failed; getResourceName
    // turns it into the package:type/entry form, such as mdd.vaktija:id/compassBtn.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception carries the missing view's name, so a layout that lost or renamed an id fails
    // at bind time instead of at the first use of the field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
