/*
 * Stand-in for com.yarolegovich.discretescrollview.InfiniteScrollAdapter (DiscreteScrollView
 * library), written for this app: wraps a RecyclerView adapter so that its items repeat without
 * end. Adapter positions run over a very long range; position p shows the wrapped item
 * p mod n. When attached to a RecyclerView it moves to the middle of the range (to a copy of
 * item 0), so the list can be scrolled far both ways.
 */
package com.yarolegovich.discretescrollview;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class InfiniteScrollAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

  private static final int RANGE = Integer.MAX_VALUE;

  private final RecyclerView.Adapter<T> wrapped;
  private RecyclerView recyclerView;
  private int knownCount;

  private InfiniteScrollAdapter(RecyclerView.Adapter<T> wrapped) {
    this.wrapped = wrapped;
    this.knownCount = wrapped.getItemCount();
    wrapped.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
      @Override
      public void onChanged() {
        wrappedChanged();
      }

      @Override
      public void onItemRangeChanged(int positionStart, int itemCount) {
        wrappedChanged();
      }

      @Override
      public void onItemRangeInserted(int positionStart, int itemCount) {
        wrappedChanged();
      }

      @Override
      public void onItemRangeRemoved(int positionStart, int itemCount) {
        wrappedChanged();
      }

      @Override
      public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        wrappedChanged();
      }
    });
  }

  /**
   * Any change in the wrapped adapter rebinds every item (positions map onto it modulo its
   * size); a list that was empty and now has items starts again from the middle.
   */
  private void wrappedChanged() {
    int before = knownCount;
    knownCount = wrapped.getItemCount();
    notifyDataSetChanged();
    if (before == 0 && knownCount > 0 && recyclerView != null) {
      recyclerView.scrollToPosition(middle());
    }
  }

  @NonNull
  public static <T extends RecyclerView.ViewHolder> InfiniteScrollAdapter<T> wrap(
      @NonNull RecyclerView.Adapter<T> adapter) {
    return new InfiniteScrollAdapter<>(adapter);
  }

  /** The wrapped item shown at this adapter position, or RecyclerView.NO_POSITION when empty. */
  public int getRealPosition(int position) {
    int count = wrapped.getItemCount();
    if (count == 0 || position < 0) {
      return RecyclerView.NO_POSITION;
    }
    return position % count;
  }

  /**
   * The adapter position nearest to the carousel's current one that shows wrapped item
   * realPosition; for scrolling to that item the short way.
   */
  public int getClosestPosition(int realPosition) {
    int count = wrapped.getItemCount();
    if (count == 0) {
      return RecyclerView.NO_POSITION;
    }
    int reference = referencePosition();
    int base = reference - reference % count + realPosition;
    int best = base;
    for (int candidate : new int[] {base - count, base + count}) {
      if (candidate >= 0 && Math.abs(candidate - reference) < Math.abs(best - reference)) {
        best = candidate;
      }
    }
    return best;
  }

  /** Moves the carousel back to the middle of the range, onto the copy of realPosition. */
  public void resetRange(int realPosition) {
    if (recyclerView != null && wrapped.getItemCount() > 0) {
      recyclerView.scrollToPosition(middle() + realPosition);
    }
  }

  private int referencePosition() {
    if (recyclerView instanceof DiscreteScrollView) {
      int current = ((DiscreteScrollView) recyclerView).getCurrentItem();
      if (current != RecyclerView.NO_POSITION) {
        return current;
      }
    }
    return middle();
  }

  /** The start position: a copy of item 0 in the middle of the range. */
  private int middle() {
    int count = wrapped.getItemCount();
    int half = RANGE / 2;
    return count == 0 ? 0 : half - half % count;
  }

  @Override
  public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
    this.recyclerView = recyclerView;
    wrapped.onAttachedToRecyclerView(recyclerView);
    if (wrapped.getItemCount() > 0) {
      recyclerView.scrollToPosition(middle());
    }
  }

  @Override
  public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
    wrapped.onDetachedFromRecyclerView(recyclerView);
    this.recyclerView = null;
  }

  @NonNull
  @Override
  public T onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    return wrapped.onCreateViewHolder(parent, viewType);
  }

  @Override
  public void onBindViewHolder(@NonNull T holder, int position) {
    wrapped.onBindViewHolder(holder, getRealPosition(position));
  }

  @Override
  public void onBindViewHolder(@NonNull T holder, int position, @NonNull List<Object> payloads) {
    wrapped.onBindViewHolder(holder, getRealPosition(position), payloads);
  }

  @Override
  public int getItemViewType(int position) {
    return wrapped.getItemViewType(getRealPosition(position));
  }

  @Override
  public int getItemCount() {
    return wrapped.getItemCount() == 0 ? 0 : RANGE;
  }

  @Override
  public void onViewRecycled(@NonNull T holder) {
    wrapped.onViewRecycled(holder);
  }
}
