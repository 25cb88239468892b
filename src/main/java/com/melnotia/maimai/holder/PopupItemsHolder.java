/*
 * Holds a list of PopupActItem; the constructor stores the given reference as is.
 */
package com.melnotia.maimai.holder;

import com.melnotia.maimai.net.model.act.PopupActItem;

import java.util.List;

public class PopupItemsHolder {
    public List<PopupActItem> items;

    public PopupItemsHolder(List<PopupActItem> items) {
        this.items = items;
    }
}
