/*
 * Holds start and end longs; no ordering between them is enforced.
 */
package com.melnotia.maimai.holder;

public class TimeRange {
    public long start;
    public long end;

    public TimeRange(long st, long ed) {
        this.start = st;
        this.end = ed;
    }
}
