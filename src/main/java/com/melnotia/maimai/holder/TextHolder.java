/*
 * Wraps a single String in a public, reassignable field.
 */
package com.melnotia.maimai.holder;

public class TextHolder {
    public String text;

    public TextHolder(String text) {
        this.text = text;
    }
}
