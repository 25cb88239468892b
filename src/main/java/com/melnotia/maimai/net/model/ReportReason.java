package com.melnotia.maimai.net.model;

/**
 * A report reason shown for picking.
 */
public class ReportReason {
    public String text;
    /**
     * Whether the row is drawn as picked; ReportActivity keeps its picks apart, so a new reason
     * starts unpicked.
     */
    public boolean selected;

    public ReportReason(String text) {
        this.text = text;
    }
}
