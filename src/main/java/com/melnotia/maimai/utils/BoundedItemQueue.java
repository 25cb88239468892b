/*
 * A fixed-capacity first-in first-out queue whose methods all lock on the queue, so callers on
 * different threads see whole adds and takes; a full queue evicts from the head before appending
 * at the tail.
 */
package com.melnotia.maimai.utils;

import java.util.ArrayDeque;
import java.util.List;

/**
 * An ItemQueue holding at most capacity items: adding to a full queue drops the oldest.
 */
public class BoundedItemQueue<T> implements ItemQueue<T> {

    private final int capacity;
    private final ArrayDeque<T> items;

    public BoundedItemQueue(int capacity) {
        // A capacity of zero or below becomes 1, e.g. -3 gives 1, so add always keeps the newest
        // item.
        this.capacity = Math.max(1, capacity);
        this.items = new ArrayDeque<>(this.capacity);
    }

    /**
     * Null items are ignored.
     */
    @Override
    public synchronized void add(T item) {
        if (item == null) {
            return;
        }
        while (items.size() >= capacity) {
            items.pollFirst();
        }
        items.addLast(item);
    }

    @Override
    public synchronized void addAll(List<T> list) {
        if (list == null) {
            return;
        }
        for (T item : list) {
            // The lock is reentrant, so calling add here is allowed; with capacity 2, adding [a,
            // b, c] leaves [b, c].
            add(item);
        }
    }

    @Override
    public synchronized T next() {
        // Gives null when the queue is empty.
        return items.pollFirst();
    }

    @Override
    public synchronized void clear() {
        items.clear();
    }
}
