/*
 * Plain message types passed as events: one carrying a single long time value, two payload-free
 * lifecycle markers, and a labelled start-to-end range, all with public mutable fields.
 */
package com.melnotia.maimai.base;

public class EventModels {

    public static class TimeEvent {
        public long mMillis;

        public TimeEvent(long millis) {
            this.mMillis = millis;
        }
    }

    /**
     * Carries no data; the type alone is the message.
     */
    public static class ResumeEvent {
    }

    public static class PauseEvent {
    }

    public static class TimeRange {
        public long mStart;
        public long mEnd;
        public String mLabel;

        public TimeRange(long start, long end, String label) {
            this.mStart = start;
            this.mEnd = end;
            this.mLabel = label;
        }
    }
}
