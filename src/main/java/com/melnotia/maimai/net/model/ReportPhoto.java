package com.melnotia.maimai.net.model;

/**
 * A photo of a report; type 1099 marks the "add" cell.
 */
public class ReportPhoto {
    public int type;
    public String url;
}
