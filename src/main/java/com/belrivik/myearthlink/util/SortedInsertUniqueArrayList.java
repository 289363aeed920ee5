package com.belrivik.myearthlink.util;

import java.util.Collection;
import java.util.Comparator;

/**
 * SortedInsertArrayList that holds no two items that compare equal: adding such an item leaves the
 * list as it was and returns false.
 */
public class SortedInsertUniqueArrayList<E> extends SortedInsertArrayList<E> {

    public SortedInsertUniqueArrayList() {
        super();
    }

    public SortedInsertUniqueArrayList(int initialCapacity) {
        super(initialCapacity);
    }

    public SortedInsertUniqueArrayList(Comparator<? super E> comparator) {
        super(comparator);
    }

    public SortedInsertUniqueArrayList(Collection<? extends E> items) {
        super();
        addAll(items);
    }

    @Override
    public boolean add(E e) {
        int index = insertionPoint(e);
        if (index > 0 && compare(get(index - 1), e) == 0) {
            return false;
        }
        super.add(index, e);
        return true;
    }
}
