/*
 * Stand-in for the carousel orientation enum of the DiscreteScrollView library
 * (com.yarolegovich.discretescrollview), written for this app under the library's own name,
 * DSVOrientation. It picks the scroll axis of the LinearLayoutManager under
 * DiscreteScrollView.
 */
package com.yarolegovich.discretescrollview;

import androidx.recyclerview.widget.RecyclerView;

public enum DSVOrientation {
  HORIZONTAL(RecyclerView.HORIZONTAL),
  VERTICAL(RecyclerView.VERTICAL);

  final int recyclerOrientation;

  DSVOrientation(int recyclerOrientation) {
    this.recyclerOrientation = recyclerOrientation;
  }
}
