/*
 * Binds the weather_pager_fragment layout to one typed field for each view the screen uses.
 * inflate loads the layout detached, optionally adds it to the parent, and passes the root to
 * bind. bind looks up each child by id in a fixed order, stops at the first one that is absent,
 * and throws a NullPointerException naming that id; otherwise it builds the holder through the
 * private constructor. The root must itself be an ELSwipeRefreshLayout, because it is cast to that
 * type and stored both as the root and as weatherRefresh. Every field is final and set once.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;
import com.belrivik.myearthlink.ui.ELSwipeRefreshLayout;

/**
 * Holds direct references to the views of one inflated weather pager tree, so callers reach each
 * view through a field rather than repeated lookups; instances come only from bind.
 */
public final class WeatherPagerFragmentBinding implements ViewBinding {
  /**
   * The tree's top view, returned by getRoot; it is the same object as weatherRefresh.
   */
  @NonNull
  private final ELSwipeRefreshLayout rootView;

  /**
   * Five numbered condition images follow, each bound by its own id, in numeric order, before the
   * unnumbered conditionsImageView.
   */
  @NonNull
  public final ImageView conditions1ImageView;

  @NonNull
  public final ImageView conditions2ImageView;

  @NonNull
  public final ImageView conditions3ImageView;

  @NonNull
  public final ImageView conditions4ImageView;

  @NonNull
  public final ImageView conditions5ImageView;

  @NonNull
  public final ImageView conditionsImageView;

  @NonNull
  public final TextView conditionsTextView;

  /**
   * The day1 to day5 fields come in groups of three (High, Low, plain) and are looked up in that
   * same order, so a missing view in a lower-numbered group is reported before any in a higher
   * one.
   */
  @NonNull
  public final TextView day1HighTextView;

  @NonNull
  public final TextView day1LowTextView;

  @NonNull
  public final TextView day1TextView;

  @NonNull
  public final TextView day2HighTextView;

  @NonNull
  public final TextView day2LowTextView;

  @NonNull
  public final TextView day2TextView;

  @NonNull
  public final TextView day3HighTextView;

  @NonNull
  public final TextView day3LowTextView;

  @NonNull
  public final TextView day3TextView;

  @NonNull
  public final TextView day4HighTextView;

  @NonNull
  public final TextView day4LowTextView;

  @NonNull
  public final TextView day4TextView;

  @NonNull
  public final TextView day5HighTextView;

  @NonNull
  public final TextView day5LowTextView;

  @NonNull
  public final TextView day5TextView;

  /**
   * The four detailed text views are bound one after another, between the day groups and the feels
   * views.
   */
  @NonNull
  public final TextView detailedTodayTextView;

  @NonNull
  public final TextView detailedTomorrowNightTextView;

  @NonNull
  public final TextView detailedTomorrowTextView;

  @NonNull
  public final TextView detailedTonightTextView;

  @NonNull
  public final TextView feelsLabelTextView;

  @NonNull
  public final TextView feelsTextView;

  /**
   * Typed RelativeLayout, so the view with id forecastLayout must be a RelativeLayout or subclass;
   * otherwise assigning the lookup result in bind throws a ClassCastException rather than the
   * missing-view message.
   */
  @NonNull
  public final RelativeLayout forecastLayout;

  @NonNull
  public final TextView humidityLabelTextView;

  @NonNull
  public final TextView humidityTextView;

  @NonNull
  public final TextView locationTextView;

  /**
   * Typed ImageButton, so the view with this id must be an ImageButton; a plain ImageView would
   * fail the cast in bind.
   */
  @NonNull
  public final ImageButton logoImageView;

  @NonNull
  public final TextView middleTextView;

  /**
   * Despite its name this field is a TextView, found under the id no_location_added_layout rather
   * than an id spelled like the field.
   */
  @NonNull
  public final TextView noLocationAddedLayout;

  @NonNull
  public final TextView sunriseLabelTextView;

  @NonNull
  public final TextView sunriseTextView;

  @NonNull
  public final TextView sunsetLabelTextView;

  @NonNull
  public final TextView sunsetTextView;

  @NonNull
  public final TextView temperatureTextView;

  @NonNull
  public final TextView todayHighTextView;

  @NonNull
  public final TextView todayLowTextView;

  @NonNull
  public final TextView todayTextView;

  /**
   * Typed as the androidx NestedScrollView, so the layout must use that class or a subclass for id
   * wdetailsScrollView.
   */
  @NonNull
  public final NestedScrollView wdetailsScrollView;

  /**
   * Found under the id weather_data_layout and typed LinearLayout.
   */
  @NonNull
  public final LinearLayout weatherDataLayout;

  /**
   * Not looked up by id: bind stores the cast root here, so this field and getRoot() return the
   * same view.
   */
  @NonNull
  public final ELSwipeRefreshLayout weatherRefresh;

  @NonNull
  public final TextView windLabelTextView;

  @NonNull
  public final TextView windTextView;

  /**
   * The parameters are positional and many share the TextView type, so swapping two arguments
   * still compiles but wires fields to the wrong views; this order must match the call at the end
   * of bind.
   */
  private WeatherPagerFragmentBinding(@NonNull ELSwipeRefreshLayout rootView,
      @NonNull ImageView conditions1ImageView, @NonNull ImageView conditions2ImageView,
      @NonNull ImageView conditions3ImageView, @NonNull ImageView conditions4ImageView,
      @NonNull ImageView conditions5ImageView, @NonNull ImageView conditionsImageView,
      @NonNull TextView conditionsTextView, @NonNull TextView day1HighTextView,
      @NonNull TextView day1LowTextView, @NonNull TextView day1TextView,
      @NonNull TextView day2HighTextView, @NonNull TextView day2LowTextView,
      @NonNull TextView day2TextView, @NonNull TextView day3HighTextView,
      @NonNull TextView day3LowTextView, @NonNull TextView day3TextView,
      @NonNull TextView day4HighTextView, @NonNull TextView day4LowTextView,
      @NonNull TextView day4TextView, @NonNull TextView day5HighTextView,
      @NonNull TextView day5LowTextView, @NonNull TextView day5TextView,
      @NonNull TextView detailedTodayTextView, @NonNull TextView detailedTomorrowNightTextView,
      @NonNull TextView detailedTomorrowTextView, @NonNull TextView detailedTonightTextView,
      @NonNull TextView feelsLabelTextView, @NonNull TextView feelsTextView,
      @NonNull RelativeLayout forecastLayout, @NonNull TextView humidityLabelTextView,
      @NonNull TextView humidityTextView, @NonNull TextView locationTextView,
      @NonNull ImageButton logoImageView, @NonNull TextView middleTextView,
      @NonNull TextView noLocationAddedLayout, @NonNull TextView sunriseLabelTextView,
      @NonNull TextView sunriseTextView, @NonNull TextView sunsetLabelTextView,
      @NonNull TextView sunsetTextView, @NonNull TextView temperatureTextView,
      @NonNull TextView todayHighTextView, @NonNull TextView todayLowTextView,
      @NonNull TextView todayTextView, @NonNull NestedScrollView wdetailsScrollView,
      @NonNull LinearLayout weatherDataLayout, @NonNull ELSwipeRefreshLayout weatherRefresh,
      @NonNull TextView windLabelTextView, @NonNull TextView windTextView) {
    // Each parameter is copied straight to its field without checks; the values are non-null only
    // because bind returns early on any null lookup.
    this.rootView = rootView;
    this.conditions1ImageView = conditions1ImageView;
    this.conditions2ImageView = conditions2ImageView;
    this.conditions3ImageView = conditions3ImageView;
    this.conditions4ImageView = conditions4ImageView;
    this.conditions5ImageView = conditions5ImageView;
    this.conditionsImageView = conditionsImageView;
    this.conditionsTextView = conditionsTextView;
    this.day1HighTextView = day1HighTextView;
    this.day1LowTextView = day1LowTextView;
    this.day1TextView = day1TextView;
    this.day2HighTextView = day2HighTextView;
    this.day2LowTextView = day2LowTextView;
    this.day2TextView = day2TextView;
    this.day3HighTextView = day3HighTextView;
    this.day3LowTextView = day3LowTextView;
    this.day3TextView = day3TextView;
    this.day4HighTextView = day4HighTextView;
    this.day4LowTextView = day4LowTextView;
    this.day4TextView = day4TextView;
    this.day5HighTextView = day5HighTextView;
    this.day5LowTextView = day5LowTextView;
    this.day5TextView = day5TextView;
    this.detailedTodayTextView = detailedTodayTextView;
    this.detailedTomorrowNightTextView = detailedTomorrowNightTextView;
    this.detailedTomorrowTextView = detailedTomorrowTextView;
    this.detailedTonightTextView = detailedTonightTextView;
    this.feelsLabelTextView = feelsLabelTextView;
    this.feelsTextView = feelsTextView;
    this.forecastLayout = forecastLayout;
    this.humidityLabelTextView = humidityLabelTextView;
    this.humidityTextView = humidityTextView;
    this.locationTextView = locationTextView;
    this.logoImageView = logoImageView;
    this.middleTextView = middleTextView;
    this.noLocationAddedLayout = noLocationAddedLayout;
    this.sunriseLabelTextView = sunriseLabelTextView;
    this.sunriseTextView = sunriseTextView;
    this.sunsetLabelTextView = sunsetLabelTextView;
    this.sunsetTextView = sunsetTextView;
    this.temperatureTextView = temperatureTextView;
    this.todayHighTextView = todayHighTextView;
    this.todayLowTextView = todayLowTextView;
    this.todayTextView = todayTextView;
    this.wdetailsScrollView = wdetailsScrollView;
    this.weatherDataLayout = weatherDataLayout;
    this.weatherRefresh = weatherRefresh;
    this.windLabelTextView = windLabelTextView;
    this.windTextView = windTextView;
  }

  /**
   * Returns the swipe-refresh root typed as its own class, so callers need no cast to use it.
   */
  @Override
  @NonNull
  public ELSwipeRefreshLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater has no container against which to resolve the root element's
   * layout parameters.
   */
  @NonNull
  public static WeatherPagerFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WeatherPagerFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attaching declined lets the inflater build layout parameters for the
    // parent's type, while the branch below handles adding the view.
    View root = inflater.inflate(R.layout.weather_pager_fragment, parent, false);
    // A true attachToParent requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // The view is attached before bind runs, so if bind throws, the new tree has still been added
    // to the parent.
    return bind(root);
  }

  /**
   * Works on any tree whose root is an ELSwipeRefreshLayout containing all 47 ids below, so it can
   * also bind a view inflated elsewhere.
   */
  @NonNull
  public static WeatherPagerFragmentBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    // Every failed null check breaks to the throw after this block, so all required views share
    // one error path, and id then holds the lookup that failed. For example, if both
    // day2LowTextView and windTextView were absent, the break happens at day2LowTextView and only
    // that id is reported.
    missingId: {
      id = R.id.conditions1ImageView;
      // findChildViewById searches below the root rather than the root itself, and its result is
      // typed by the variable it is assigned to.
      ImageView conditions1ImageView = ViewBindings.findChildViewById(rootView, id);
      if (conditions1ImageView == null) {
        break missingId;
      }

      id = R.id.conditions2ImageView;
      ImageView conditions2ImageView = ViewBindings.findChildViewById(rootView, id);
      if (conditions2ImageView == null) {
        break missingId;
      }

      id = R.id.conditions3ImageView;
      ImageView conditions3ImageView = ViewBindings.findChildViewById(rootView, id);
      if (conditions3ImageView == null) {
        break missingId;
      }

      id = R.id.conditions4ImageView;
      ImageView conditions4ImageView = ViewBindings.findChildViewById(rootView, id);
      if (conditions4ImageView == null) {
        break missingId;
      }

      id = R.id.conditions5ImageView;
      ImageView conditions5ImageView = ViewBindings.findChildViewById(rootView, id);
      if (conditions5ImageView == null) {
        break missingId;
      }

      id = R.id.conditionsImageView;
      ImageView conditionsImageView = ViewBindings.findChildViewById(rootView, id);
      if (conditionsImageView == null) {
        break missingId;
      }

      id = R.id.conditionsTextView;
      TextView conditionsTextView = ViewBindings.findChildViewById(rootView, id);
      if (conditionsTextView == null) {
        break missingId;
      }

      // From here the three fields of each day are found in High, Low, plain order, day 1 through
      // day 5.
      id = R.id.day1HighTextView;
      TextView day1HighTextView = ViewBindings.findChildViewById(rootView, id);
      if (day1HighTextView == null) {
        break missingId;
      }

      id = R.id.day1LowTextView;
      TextView day1LowTextView = ViewBindings.findChildViewById(rootView, id);
      if (day1LowTextView == null) {
        break missingId;
      }

      id = R.id.day1TextView;
      TextView day1TextView = ViewBindings.findChildViewById(rootView, id);
      if (day1TextView == null) {
        break missingId;
      }

      id = R.id.day2HighTextView;
      TextView day2HighTextView = ViewBindings.findChildViewById(rootView, id);
      if (day2HighTextView == null) {
        break missingId;
      }

      id = R.id.day2LowTextView;
      TextView day2LowTextView = ViewBindings.findChildViewById(rootView, id);
      if (day2LowTextView == null) {
        break missingId;
      }

      id = R.id.day2TextView;
      TextView day2TextView = ViewBindings.findChildViewById(rootView, id);
      if (day2TextView == null) {
        break missingId;
      }

      id = R.id.day3HighTextView;
      TextView day3HighTextView = ViewBindings.findChildViewById(rootView, id);
      if (day3HighTextView == null) {
        break missingId;
      }

      id = R.id.day3LowTextView;
      TextView day3LowTextView = ViewBindings.findChildViewById(rootView, id);
      if (day3LowTextView == null) {
        break missingId;
      }

      id = R.id.day3TextView;
      TextView day3TextView = ViewBindings.findChildViewById(rootView, id);
      if (day3TextView == null) {
        break missingId;
      }

      id = R.id.day4HighTextView;
      TextView day4HighTextView = ViewBindings.findChildViewById(rootView, id);
      if (day4HighTextView == null) {
        break missingId;
      }

      id = R.id.day4LowTextView;
      TextView day4LowTextView = ViewBindings.findChildViewById(rootView, id);
      if (day4LowTextView == null) {
        break missingId;
      }

      id = R.id.day4TextView;
      TextView day4TextView = ViewBindings.findChildViewById(rootView, id);
      if (day4TextView == null) {
        break missingId;
      }

      id = R.id.day5HighTextView;
      TextView day5HighTextView = ViewBindings.findChildViewById(rootView, id);
      if (day5HighTextView == null) {
        break missingId;
      }

      id = R.id.day5LowTextView;
      TextView day5LowTextView = ViewBindings.findChildViewById(rootView, id);
      if (day5LowTextView == null) {
        break missingId;
      }

      id = R.id.day5TextView;
      TextView day5TextView = ViewBindings.findChildViewById(rootView, id);
      if (day5TextView == null) {
        break missingId;
      }

      // The detailed views are looked up in the order today, tomorrow night, tomorrow, tonight,
      // which sets which one is reported if several are absent.
      id = R.id.detailedTodayTextView;
      TextView detailedTodayTextView = ViewBindings.findChildViewById(rootView, id);
      if (detailedTodayTextView == null) {
        break missingId;
      }

      id = R.id.detailedTomorrowNightTextView;
      TextView detailedTomorrowNightTextView = ViewBindings.findChildViewById(rootView, id);
      if (detailedTomorrowNightTextView == null) {
        break missingId;
      }

      id = R.id.detailedTomorrowTextView;
      TextView detailedTomorrowTextView = ViewBindings.findChildViewById(rootView, id);
      if (detailedTomorrowTextView == null) {
        break missingId;
      }

      id = R.id.detailedTonightTextView;
      TextView detailedTonightTextView = ViewBindings.findChildViewById(rootView, id);
      if (detailedTonightTextView == null) {
        break missingId;
      }

      id = R.id.feelsLabelTextView;
      TextView feelsLabelTextView = ViewBindings.findChildViewById(rootView, id);
      if (feelsLabelTextView == null) {
        break missingId;
      }

      id = R.id.feelsTextView;
      TextView feelsTextView = ViewBindings.findChildViewById(rootView, id);
      if (feelsTextView == null) {
        break missingId;
      }

      // A view with this id that is not a RelativeLayout passes the null check but fails on this
      // assignment with a ClassCastException.
      id = R.id.forecastLayout;
      RelativeLayout forecastLayout = ViewBindings.findChildViewById(rootView, id);
      if (forecastLayout == null) {
        break missingId;
      }

      id = R.id.humidityLabelTextView;
      TextView humidityLabelTextView = ViewBindings.findChildViewById(rootView, id);
      if (humidityLabelTextView == null) {
        break missingId;
      }

      id = R.id.humidityTextView;
      TextView humidityTextView = ViewBindings.findChildViewById(rootView, id);
      if (humidityTextView == null) {
        break missingId;
      }

      id = R.id.locationTextView;
      TextView locationTextView = ViewBindings.findChildViewById(rootView, id);
      if (locationTextView == null) {
        break missingId;
      }

      // An ImageView that is not an ImageButton under this id fails here with a
      // ClassCastException, not the missing-view message.
      id = R.id.logoImageView;
      ImageButton logoImageView = ViewBindings.findChildViewById(rootView, id);
      if (logoImageView == null) {
        break missingId;
      }

      id = R.id.middleTextView;
      TextView middleTextView = ViewBindings.findChildViewById(rootView, id);
      if (middleTextView == null) {
        break missingId;
      }

      // The id here uses underscores and differs from the field name, so renaming the field does
      // not change which view is found.
      id = R.id.no_location_added_layout;
      TextView noLocationAddedLayout = ViewBindings.findChildViewById(rootView, id);
      if (noLocationAddedLayout == null) {
        break missingId;
      }

      id = R.id.sunriseLabelTextView;
      TextView sunriseLabelTextView = ViewBindings.findChildViewById(rootView, id);
      if (sunriseLabelTextView == null) {
        break missingId;
      }

      id = R.id.sunriseTextView;
      TextView sunriseTextView = ViewBindings.findChildViewById(rootView, id);
      if (sunriseTextView == null) {
        break missingId;
      }

      id = R.id.sunsetLabelTextView;
      TextView sunsetLabelTextView = ViewBindings.findChildViewById(rootView, id);
      if (sunsetLabelTextView == null) {
        break missingId;
      }

      id = R.id.sunsetTextView;
      TextView sunsetTextView = ViewBindings.findChildViewById(rootView, id);
      if (sunsetTextView == null) {
        break missingId;
      }

      id = R.id.temperatureTextView;
      TextView temperatureTextView = ViewBindings.findChildViewById(rootView, id);
      if (temperatureTextView == null) {
        break missingId;
      }

      id = R.id.todayHighTextView;
      TextView todayHighTextView = ViewBindings.findChildViewById(rootView, id);
      if (todayHighTextView == null) {
        break missingId;
      }

      id = R.id.todayLowTextView;
      TextView todayLowTextView = ViewBindings.findChildViewById(rootView, id);
      if (todayLowTextView == null) {
        break missingId;
      }

      id = R.id.todayTextView;
      TextView todayTextView = ViewBindings.findChildViewById(rootView, id);
      if (todayTextView == null) {
        break missingId;
      }

      // The scroll view must be the androidx NestedScrollView or a subclass for this assignment to
      // succeed.
      id = R.id.wdetailsScrollView;
      NestedScrollView wdetailsScrollView = ViewBindings.findChildViewById(rootView, id);
      if (wdetailsScrollView == null) {
        break missingId;
      }

      // Like no_location_added_layout, this id differs in spelling from its field.
      id = R.id.weather_data_layout;
      LinearLayout weatherDataLayout = ViewBindings.findChildViewById(rootView, id);
      if (weatherDataLayout == null) {
        break missingId;
      }

      // The root is used directly rather than found by id, and id is not updated first, so a root
      // of the wrong type fails with a ClassCastException, not a message naming an id.
      ELSwipeRefreshLayout weatherRefresh = (ELSwipeRefreshLayout) rootView;

      // The two wind lookups come after the root cast, so a wrong root type surfaces before a
      // missing wind view would.
      id = R.id.windLabelTextView;
      TextView windLabelTextView = ViewBindings.findChildViewById(rootView, id);
      if (windLabelTextView == null) {
        break missingId;
      }

      id = R.id.windTextView;
      TextView windTextView = ViewBindings.findChildViewById(rootView, id);
      if (windTextView == null) {
        break missingId;
      }

      // Reached only when all 47 lookups returned a view; the argument order mirrors the
      // constructor's parameter list exactly.
      return new WeatherPagerFragmentBinding((ELSwipeRefreshLayout) rootView, conditions1ImageView,
          conditions2ImageView, conditions3ImageView, conditions4ImageView, conditions5ImageView,
          conditionsImageView, conditionsTextView, day1HighTextView, day1LowTextView, day1TextView,
          day2HighTextView, day2LowTextView, day2TextView, day3HighTextView, day3LowTextView,
          day3TextView, day4HighTextView, day4LowTextView, day4TextView, day5HighTextView,
          day5LowTextView, day5TextView, detailedTodayTextView, detailedTomorrowNightTextView,
          detailedTomorrowTextView, detailedTonightTextView, feelsLabelTextView, feelsTextView,
          forecastLayout, humidityLabelTextView, humidityTextView, locationTextView, logoImageView,
          middleTextView, noLocationAddedLayout, sunriseLabelTextView, sunriseTextView,
          sunsetLabelTextView, sunsetTextView, temperatureTextView, todayHighTextView,
          todayLowTextView, todayTextView, wdetailsScrollView, weatherDataLayout, weatherRefresh,
          windLabelTextView, windTextView);
    }
    // getResourceName turns the numeric id into package:id/entry form, for example
    // com.belrivik.myearthlink:id/windTextView.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout lacking a required view therefore fails at bind or inflate time, not later when a
    // field is first used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
