package com.melnotia.maimai.net.model;

import java.util.Comparator;

/**
 * Orders gift number choices by number, smallest first; null entries last.
 */
public class GiftNumComparator implements Comparator<NumList> {
    @Override
    public int compare(NumList a, NumList b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : 1) : -1;
        }
        return a.getNumber() < b.getNumber() ? -1 : (a.getNumber() == b.getNumber() ? 0 : 1);
    }
}
