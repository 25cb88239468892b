/*
 * Wraps a list of PopupActItem; the constructor stores the reference it receives, not a copy.
 */
package com.melnotia.maimai.holder;

import com.melnotia.maimai.net.model.act.PopupActItem;

import java.util.List;

public class PopupActsHolder {
    public List<PopupActItem> items;

    public PopupActsHolder(List<PopupActItem> items) {
        this.items = items;
    }
}
