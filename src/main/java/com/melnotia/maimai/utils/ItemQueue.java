package com.melnotia.maimai.utils;

import java.util.List;

/**
 * Items waiting to be shown, taken one at a time in arrival order.
 */
public interface ItemQueue<T> {

    void add(T item);

    void addAll(List<T> items);

    /**
     * Removes and returns the oldest item, or null when the queue is empty.
     */
    T next();

    void clear();
}
