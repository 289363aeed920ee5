/*
 * Stand-in for com.yarolegovich.discretescrollview.transform.Pivot (DiscreteScrollView
 * library), written for this app: a point on one axis of a view, about which an item
 * transformer scales it. Pivot.X / Pivot.Y name the points; create() makes the Pivot, and
 * setOn(view) sets the view's pivot from its current size.
 */
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

import androidx.annotation.NonNull;

public class Pivot {

  public static final int AXIS_X = 0;
  public static final int AXIS_Y = 1;

  private final int axis;
  private final float fraction;

  private Pivot(int axis, float fraction) {
    this.axis = axis;
    this.fraction = fraction;
  }

  /** AXIS_X (0) or AXIS_Y (1). */
  public int getAxis() {
    return axis;
  }

  public void setOn(@NonNull View view) {
    if (axis == AXIS_X) {
      view.setPivotX(view.getWidth() * fraction);
    } else {
      view.setPivotY(view.getHeight() * fraction);
    }
  }

  public enum X {
    CENTER(0.5f);

    private final float fraction;

    X(float fraction) {
      this.fraction = fraction;
    }

    @NonNull
    public Pivot create() {
      return new Pivot(AXIS_X, fraction);
    }
  }

  public enum Y {
    CENTER(0.5f);

    private final float fraction;

    Y(float fraction) {
      this.fraction = fraction;
    }

    @NonNull
    public Pivot create() {
      return new Pivot(AXIS_Y, fraction);
    }
  }
}
