/*
 * Binds the card_list_pop_up layout, holding its ConstraintLayout root and a single RecyclerView
 * child. bind is the only way an instance is created: both inflate and callers with an existing
 * view end there. It throws if no view with the cardRecycler id is found under the root.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;

public final class CardListPopUpBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView cardRecycler;

  private CardListPopUpBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView cardRecycler) {
    this.rootView = rootView;
    this.cardRecycler = cardRecycler;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardListPopUpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardListPopUpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the returned view is the layout's own root rather than
    // parent, which is what bind casts. addView below attaches only on request, and then needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.card_list_pop_up, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardListPopUpBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.cardRecycler;
      RecyclerView cardRecycler = ViewBindings.findChildViewById(rootView, id);
      if (cardRecycler == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout or this cast throws.
      return new CardListPopUpBinding((ConstraintLayout) rootView, cardRecycler);
    }
    // With only one lookup, id can only be R.id.cardRecycler when this line runs.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
