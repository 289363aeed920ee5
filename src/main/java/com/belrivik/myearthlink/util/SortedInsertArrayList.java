package com.belrivik.myearthlink.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;

/**
 * ArrayList that keeps its items in order: add puts each item where the comparator (or, without
 * one, the items' natural order) places it; equal items go after the ones already there. Null
 * items are accepted and go last.
 */
public class SortedInsertArrayList<E> extends ArrayList<E> {

    protected final Comparator<? super E> comparator;

    public SortedInsertArrayList() {
        this((Comparator<? super E>) null);
    }

    public SortedInsertArrayList(int initialCapacity) {
        super(initialCapacity);
        comparator = null;
    }

    public SortedInsertArrayList(Comparator<? super E> comparator) {
        this.comparator = comparator;
    }

    public SortedInsertArrayList(Collection<? extends E> items) {
        this((Comparator<? super E>) null);
        addAll(items);
    }

    /** A null item sorts after every other item, and equal to another null. */
    @SuppressWarnings("unchecked")
    protected int compare(E a, E b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : 1) : -1;
        }
        return comparator != null ? comparator.compare(a, b) : ((Comparable<? super E>) a).compareTo(b);
    }

    /** The index of the first item that sorts after e. */
    protected int insertionPoint(E e) {
        int low = 0;
        int high = size();
        while (low < high) {
            int mid = (low + high) >>> 1;
            if (compare(get(mid), e) <= 0) {
                low = mid + 1;
            } else {
                high = mid;
            }
        }
        return low;
    }

    @Override
    public boolean add(E e) {
        super.add(insertionPoint(e), e);
        return true;
    }

    @Override
    public boolean addAll(Collection<? extends E> items) {
        boolean changed = false;
        for (E e : items) {
            changed |= add(e);
        }
        return changed;
    }
}
