/*
 * Helpers for lists and arrays that tolerate null: clamped sub-lists, case-insensitive lookup,
 * order-independent comparison, in-place left rotation and de-duplication. isEmpty treats null
 * like an empty list or array. The lookups rely on it to return false or -1 for null or empty
 * input.
 */
package com.belrivik.myearthlink.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListUtils {

    /**
     * Clamps the bounds instead of throwing. For a list of 5, (-2, 3) gives elements 0 to 2 and
     * (3, 9) gives 3 to 4. A range that is outside the list or empty, such as (5, 7) or (4, 2),
     * gives an immutable empty list. A non-empty result is a view backed by the original list.
     */
    public static <T> List<T> safeSubList(List<T> list, int fromIndex, int toIndex) {
        int size = list.size();
        if (fromIndex >= size || toIndex <= 0 || fromIndex >= toIndex) {
            return Collections.emptyList();
        }

        fromIndex = Math.max(0, fromIndex);
        toIndex = Math.min(size, toIndex);
        return list.subList(fromIndex, toIndex);
    }

    /**
     * Null or empty strings in the list never match, and a null or empty keyword gives false.
     */
    public static boolean containsStringIgnoreCase(List<String> list, String keyword) {
        if (isEmpty(list) || TextUtils.isEmpty(keyword)) {
            return false;
        }
        for (String str : list) {
            if (!TextUtils.isEmpty(str) && str.equalsIgnoreCase(keyword)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the same list when it is not null, otherwise a new mutable ArrayList.
     */
    public static <T> List<T> listOrEmptyList(List<T> list) {
        return list != null ? list : new ArrayList<T>();
    }

    /**
     * Returns the first case-insensitive match, so [a, B, b] with "b" gives 1.
     */
    public static int indexOfStringIgnoreCase(List<String> list, String keyword) {
        if (isEmpty(list) || TextUtils.isEmpty(keyword)) {
            return -1;
        }

        for (int i = 0; i < list.size(); i++) {
            String str = list.get(i);
            if (!TextUtils.isEmpty(str) && str.equalsIgnoreCase(keyword)) {
                return i;
            }
        }
        return -1;
    }
    public static int indexOfStringIgnoreCase(String[] list, String keyword) {
        if (isEmpty(list) || TextUtils.isEmpty(keyword)) {
            return -1;
        }

        for (int i = 0; i < list.length; i++) {
            String str = list[i];
            if (!TextUtils.isEmpty(str) && str.equalsIgnoreCase(keyword)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Compares the lists as multisets by sorting copies, so the inputs are left unchanged. [a, b,
     * a] equals [a, a, b] but not [a, b, b].
     */
    public static boolean unorderedEquals(List<String> list1, List<String> list2) {
        if (list1 == list2) {
            return true;
        }

        if (list1 == null || list2 == null || list1.size() != list2.size()) {
            return false;
        }

        List<String> l1 = new ArrayList<>(list1);
        List<String> l2 = new ArrayList<>(list2);

        Collections.sort(l1);
        Collections.sort(l2);

        return l1.equals(l2);
    }

    public static <T> boolean isEmpty(List<T> list) {
        return list == null || list.isEmpty();
    }

    public static <T> boolean isEmpty(T[] array) {
        return array == null || array.length == 0;
    }

    /**
     * Rotates the array in place: delta 2 on [1,2,3,4,5] gives [3,4,5,1,2]. The array is unchanged
     * when delta is at least its length. A negative delta makes the allocation throw
     * NegativeArraySizeException.
     */
    public static void shiftArrayLeftBy(Object[] array, int delta) {
        if (array.length > delta) {
            Object[] start = new Object[delta];
            System.arraycopy(array, 0, start, 0, delta);
            System.arraycopy(array, delta, array, 0, array.length - delta);
            System.arraycopy(start, 0, array, array.length - delta, delta);
        }
    }

    public static void shiftArrayLeftBy(int[] array, int delta) {
        if (array.length > delta) {
            int[] start = new int[delta];
            System.arraycopy(array, 0, start, 0, delta);
            System.arraycopy(array, delta, array, 0, array.length - delta);
            System.arraycopy(start, 0, array, array.length - delta, delta);
        }
    }

    /**
     * Keeps the first occurrence of each element, compared by equals, in the original order, in a
     * new list. Because contains scans newList, the time grows with the square of the length.
     */
    public static <T> ArrayList<T> removeDuplicates(ArrayList<T> list) {
        ArrayList<T> newList = new ArrayList<>();

        for (T element : list) {
            if (!newList.contains(element)) {
                newList.add(element);
            }
        }

        return newList;
    }
}
