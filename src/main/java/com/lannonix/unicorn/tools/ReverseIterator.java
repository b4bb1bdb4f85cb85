/*
 * Iterates a snapshot of a collection either forward or backward. The constructor copies the
 * collection into a list, so later changes to the source aren't seen, and remove is unsupported.
 */
package com.lannonix.unicorn.tools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * 按原顺序或倒序遍历集合
 */
public class ReverseIterator<T> implements Iterator<T> {

    private final List<T> items;
    private final boolean reverse;
    private int index;

    public ReverseIterator(Collection<T> collection, boolean reverse) {
        this.items = new ArrayList<>(collection);
        this.reverse = reverse;
        // For an empty collection, reverse mode starts at -1, so hasNext is false at once in
        // either direction.
        this.index = reverse ? items.size() - 1 : 0;
    }

    @Override
    public boolean hasNext() {
        return reverse ? index >= 0 : index < items.size();
    }

    @Override
    public T next() {
        // There is no hasNext check here; calling next past the end throws
        // IndexOutOfBoundsException from the list.
        T item = items.get(index);
        index += reverse ? -1 : 1;
        return item;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }
}
