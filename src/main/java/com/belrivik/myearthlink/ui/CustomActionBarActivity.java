/*
 * A base activity that replaces the support action bar's title with a custom view holding a page
 * icon, a title and a subtitle. onCreate inflates that view and keeps references to its three
 * children. It starts with the icon and subtitle hidden and the title empty. Subclasses call the
 * protected setters after super.onCreate. When there is no support action bar, the view fields
 * stay null and every setter does nothing.
 */
package com.belrivik.myearthlink.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.belrivik.myearthlink.R;

public class CustomActionBarActivity extends AppCompatActivity {

  private ActionBar  mActionBar;
  private ImageView mActionBarPageIconView;
  private TextView  mActionBarTitleView;
  private TextView  mActionBarSubTitleView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    //Create and add a custom action bar
    mActionBar = getSupportActionBar();
    // getSupportActionBar returns null when the theme has no action bar.
    if (mActionBar != null) {
      View customActionbarView = LayoutInflater.from(this).inflate(R.layout.custom_activity_actionbar_layout, null);
      if (customActionbarView != null) {
        // The custom view fills the bar and is aligned to the start edge.
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.START | Gravity.FILL_HORIZONTAL);
        mActionBarPageIconView = customActionbarView.findViewById(R.id.page_icon);
        mActionBarTitleView = customActionbarView.findViewById(R.id.title);
        mActionBarSubTitleView = customActionbarView.findViewById(R.id.sub_title);
        mActionBar.setCustomView(customActionbarView, layoutParams);
        // The built-in title is hidden so only the custom title shows; the up arrow is turned on.
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);

        // The icon starts hidden, the title empty and the subtitle hidden.
        setActionBarPageIcon(0);
        setActionBarTitle(null);
        setActionBarSubTitle(null);
      }
    }
  }

  protected void setActionBarPageIcon(int icon) {
    if (mActionBarPageIconView != null) {
      // A resource id of 0 means no icon, so the view is hidden as well as cleared.
      mActionBarPageIconView.setVisibility(icon == 0 ? View.GONE : View.VISIBLE);
      mActionBarPageIconView.setImageResource(icon);
    }
  }

  protected void setActionBarPageIcon(Drawable icon) {
    if (mActionBarPageIconView != null) {
      // A null drawable hides the icon view.
      mActionBarPageIconView.setVisibility(icon == null ? View.GONE : View.VISIBLE);
      mActionBarPageIconView.setImageDrawable(icon);
    }
  }

  protected void setActionBarTitle(String title) {
    if (mActionBarTitleView != null) {
      mActionBarTitleView.setText(title);
    }
  }

  protected void setActionBarSubTitle(String subTitle) {
    if (mActionBarSubTitleView != null) {
      // A null or empty subtitle hides its view rather than leaving an empty line.
      mActionBarSubTitleView.setVisibility(TextUtils.isEmpty(subTitle) ? View.GONE : View.VISIBLE);
      mActionBarSubTitleView.setText(subTitle);
    }
  }

}
