/*
 * Binds the main screen layout, rooted in a DrawerLayout, and exposes its toolbar and action bar
 * controls, header, drawer pane, navigation list, tab carousel, view pager and progress indicators
 * as typed fields. As in the other bindings, inflate creates the layout and calls bind, while bind
 * alone can wrap a layout inflated elsewhere. bind searches below the root for each required id in
 * field order and throws a NullPointerException naming the first one that is absent. The action
 * bar controls use the same ids and types as MainActionbarLayoutBinding. Once an instance is
 * built, every field refers to a view, and drawerLayout is the same object as the root.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.belrivik.myearthlink.R;
import com.belrivik.myearthlink.ui.MultiSpinner;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

public final class MainActivityBinding implements ViewBinding {
  /**
   * The root DrawerLayout returned by getRoot; drawerLayout refers to the same instance.
   */
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final TextView allText;

  @NonNull
  public final RelativeLayout btnNavigation;

  @NonNull
  public final Button centerEditButton;

  @NonNull
  public final SwitchCompat centerSwitch;

  @NonNull
  public final View centerSwitchSpace;

  /**
   * Not found by a child lookup: bind fills this from the root itself, so it is always the same
   * object that getRoot returns.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  /**
   * A RelativeLayout found below the root by the drawerPane id. navList is found separately from
   * the root, not through this pane.
   */
  @NonNull
  public final RelativeLayout drawerPane;

  /**
   * Edit pencil
   */
  @NonNull
  public final ImageButton editImageButton;

  /**
   * Filter Icon
   */
  @NonNull
  public final MultiSpinner filterDropdown;

  /**
   * Header
   */
  @NonNull
  public final RelativeLayout headerBox;

  /**
   * Content area header Title
   */
  @NonNull
  public final TextView headerTitle;

  /**
   * Move Previous
   */
  @NonNull
  public final ImageView ivBackBtn;

  /**
   * Move Previous
   */
  @NonNull
  public final ImageView ivBackBtn2;

  /**
   * Move Next
   */
  @NonNull
  public final ImageView ivNextBtn;

  /**
   * Move Next
   */
  @NonNull
  public final ImageView ivNextBtn2;

  /**
   * Found by id from the root like the other fields; its own child views are not reached through
   * it.
   */
  @NonNull
  public final RelativeLayout mainContent;

  /**
   * A ListView found by id; the binding sets no adapter on it.
   */
  @NonNull
  public final ListView navList;

  @NonNull
  public final Button rightEditButton;

  /**
   * Select All Checkbox
   */
  @NonNull
  public final CheckBox selectAllCheckbox;

  @NonNull
  public final RelativeLayout selectAllGroup;

  /**
   * Action Bar spinner
   */
  @NonNull
  public final ProgressBar smallSpinner;

  /**
   * Separate from smallSpinner; both ProgressBars must exist for bind to succeed.
   */
  @NonNull
  public final ProgressBar spinner;

  /**
   * A carousel from the discretescrollview library, found by the tab_carousel id like any other
   * view.
   */
  @NonNull
  public final DiscreteScrollView tabCarousel;

  /**
   * ActionBar Header Title
   */
  @NonNull
  public final TextView title;

  @NonNull
  public final Toolbar toolbar;

  /**
   * A ViewPager2 found by the view_pager id; the binding sets no adapter on it.
   */
  @NonNull
  public final ViewPager2 viewPager;

  @NonNull
  public final TextView webViewTitle;

  /**
   * Declared as a plain View, so any view class with this id is accepted.
   */
  @NonNull
  public final View whitespace;

  /**
   * Receives the root twice, once as rootView and once as drawerLayout, because bind passes the
   * same cast object for both.
   */
  private MainActivityBinding(@NonNull DrawerLayout rootView, @NonNull TextView allText,
      @NonNull RelativeLayout btnNavigation, @NonNull Button centerEditButton,
      @NonNull SwitchCompat centerSwitch, @NonNull View centerSwitchSpace,
      @NonNull DrawerLayout drawerLayout, @NonNull RelativeLayout drawerPane,
      @NonNull ImageButton editImageButton, @NonNull MultiSpinner filterDropdown,
      @NonNull RelativeLayout headerBox, @NonNull TextView headerTitle, @NonNull ImageView ivBackBtn,
      @NonNull ImageView ivBackBtn2, @NonNull ImageView ivNextBtn, @NonNull ImageView ivNextBtn2,
      @NonNull RelativeLayout mainContent, @NonNull ListView navList,
      @NonNull Button rightEditButton, @NonNull CheckBox selectAllCheckbox,
      @NonNull RelativeLayout selectAllGroup, @NonNull ProgressBar smallSpinner,
      @NonNull ProgressBar spinner, @NonNull DiscreteScrollView tabCarousel, @NonNull TextView title,
      @NonNull Toolbar toolbar, @NonNull ViewPager2 viewPager, @NonNull TextView webViewTitle,
      @NonNull View whitespace) {
    this.rootView = rootView;
    this.allText = allText;
    this.btnNavigation = btnNavigation;
    this.centerEditButton = centerEditButton;
    this.centerSwitch = centerSwitch;
    this.centerSwitchSpace = centerSwitchSpace;
    this.drawerLayout = drawerLayout;
    this.drawerPane = drawerPane;
    this.editImageButton = editImageButton;
    this.filterDropdown = filterDropdown;
    this.headerBox = headerBox;
    this.headerTitle = headerTitle;
    this.ivBackBtn = ivBackBtn;
    this.ivBackBtn2 = ivBackBtn2;
    this.ivNextBtn = ivNextBtn;
    this.ivNextBtn2 = ivNextBtn2;
    this.mainContent = mainContent;
    this.navList = navList;
    this.rightEditButton = rightEditButton;
    this.selectAllCheckbox = selectAllCheckbox;
    this.selectAllGroup = selectAllGroup;
    this.smallSpinner = smallSpinner;
    this.spinner = spinner;
    this.tabCarousel = tabCarousel;
    this.title = title;
    this.toolbar = toolbar;
    this.viewPager = viewPager;
    this.webViewTitle = webViewTitle;
    this.whitespace = whitespace;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root element's layout_ attributes are not turned into layout params, and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so the inflater returns the DrawerLayout itself rather than the
    // parent, which bind needs in order to cast it. Attaching is then done with addView when
    // requested, and that requires a non-null parent.
    View root = inflater.inflate(R.layout.main_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainActivityBinding bind(@NonNull View rootView) {
    int id;
    // Each block writes its id before searching, so a break leaves id on the missing view. If both
    // headerBox and toolbar are absent, only headerBox is reported because it is checked first.
    missingId: {
      id = R.id.all_text;
      TextView allText = ViewBindings.findChildViewById(rootView, id);
      if (allText == null) {
        break missingId;
      }

      id = R.id.btnNavigation;
      RelativeLayout btnNavigation = ViewBindings.findChildViewById(rootView, id);
      if (btnNavigation == null) {
        break missingId;
      }

      id = R.id.centerEditButton;
      Button centerEditButton = ViewBindings.findChildViewById(rootView, id);
      if (centerEditButton == null) {
        break missingId;
      }

      id = R.id.centerSwitch;
      SwitchCompat centerSwitch = ViewBindings.findChildViewById(rootView, id);
      if (centerSwitch == null) {
        break missingId;
      }

      id = R.id.centerSwitchSpace;
      View centerSwitchSpace = ViewBindings.findChildViewById(rootView, id);
      if (centerSwitchSpace == null) {
        break missingId;
      }

      // The root is taken by cast rather than looked up, because findChildViewById searches only
      // the root's descendants and would not find an id on the root itself. A root that is not a
      // DrawerLayout throws ClassCastException here, before the later lookups run.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.drawerPane;
      RelativeLayout drawerPane = ViewBindings.findChildViewById(rootView, id);
      if (drawerPane == null) {
        break missingId;
      }

      id = R.id.editImageButton;
      ImageButton editImageButton = ViewBindings.findChildViewById(rootView, id);
      if (editImageButton == null) {
        break missingId;
      }

      id = R.id.filter_dropdown;
      MultiSpinner filterDropdown = ViewBindings.findChildViewById(rootView, id);
      if (filterDropdown == null) {
        break missingId;
      }

      id = R.id.headerBox;
      RelativeLayout headerBox = ViewBindings.findChildViewById(rootView, id);
      if (headerBox == null) {
        break missingId;
      }

      id = R.id.headerTitle;
      TextView headerTitle = ViewBindings.findChildViewById(rootView, id);
      if (headerTitle == null) {
        break missingId;
      }

      id = R.id.ivBackBtn;
      ImageView ivBackBtn = ViewBindings.findChildViewById(rootView, id);
      if (ivBackBtn == null) {
        break missingId;
      }

      id = R.id.ivBackBtn2;
      ImageView ivBackBtn2 = ViewBindings.findChildViewById(rootView, id);
      if (ivBackBtn2 == null) {
        break missingId;
      }

      id = R.id.ivNextBtn;
      ImageView ivNextBtn = ViewBindings.findChildViewById(rootView, id);
      if (ivNextBtn == null) {
        break missingId;
      }

      id = R.id.ivNextBtn2;
      ImageView ivNextBtn2 = ViewBindings.findChildViewById(rootView, id);
      if (ivNextBtn2 == null) {
        break missingId;
      }

      id = R.id.mainContent;
      RelativeLayout mainContent = ViewBindings.findChildViewById(rootView, id);
      if (mainContent == null) {
        break missingId;
      }

      id = R.id.navList;
      ListView navList = ViewBindings.findChildViewById(rootView, id);
      if (navList == null) {
        break missingId;
      }

      id = R.id.rightEditButton;
      Button rightEditButton = ViewBindings.findChildViewById(rootView, id);
      if (rightEditButton == null) {
        break missingId;
      }

      id = R.id.select_all_checkbox;
      CheckBox selectAllCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (selectAllCheckbox == null) {
        break missingId;
      }

      id = R.id.select_all_group;
      RelativeLayout selectAllGroup = ViewBindings.findChildViewById(rootView, id);
      if (selectAllGroup == null) {
        break missingId;
      }

      id = R.id.small_spinner;
      ProgressBar smallSpinner = ViewBindings.findChildViewById(rootView, id);
      if (smallSpinner == null) {
        break missingId;
      }

      // The full-size spinner, looked up apart from small_spinner. A layout that has only one of
      // the two fails here or at the earlier check.
      id = R.id.spinner;
      ProgressBar spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      id = R.id.tab_carousel;
      DiscreteScrollView tabCarousel = ViewBindings.findChildViewById(rootView, id);
      if (tabCarousel == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.webViewTitle;
      TextView webViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (webViewTitle == null) {
        break missingId;
      }

      id = R.id.whitespace;
      View whitespace = ViewBindings.findChildViewById(rootView, id);
      if (whitespace == null) {
        break missingId;
      }

      // By this point every lookup has succeeded. rootView is cast again for the root field, so it
      // matches drawerLayout.
      return new MainActivityBinding((DrawerLayout) rootView, allText, btnNavigation,
          centerEditButton, centerSwitch, centerSwitchSpace, drawerLayout, drawerPane,
          editImageButton, filterDropdown, headerBox, headerTitle, ivBackBtn, ivBackBtn2, ivNextBtn,
          ivNextBtn2, mainContent, navList, rightEditButton, selectAllCheckbox, selectAllGroup,
          smallSpinner, spinner, tabCarousel, title, toolbar, viewPager, webViewTitle, whitespace);
    }
    // getResourceName gives the package:type/entry form, so a missing toolbar produces Missing
    // required view with ID: com.belrivik.myearthlink:id/toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
