package com.melnotia.maimai.net.model;

/**
 * A report reason shown for picking.
 */
public class ReportReason {
    public String text;

    public ReportReason(String text) {
        this.text = text;
    }
}
