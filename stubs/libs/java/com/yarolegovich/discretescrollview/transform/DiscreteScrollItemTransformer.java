/*
 * Stand-in for com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer
 * (DiscreteScrollView library), written for this app: DiscreteScrollView calls it for each
 * visible item on every layout and scroll step.
 */
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public interface DiscreteScrollItemTransformer {
  /**
   * @param item the item's view
   * @param position the item centre's distance from the carousel centre, in item sizes along
   *     the scroll axis: 0 for the centred item, -1 / 1 for the items just before / after it
   *     (items further away also get -1 / 1)
   */
  void transformItem(View item, float position);
}
