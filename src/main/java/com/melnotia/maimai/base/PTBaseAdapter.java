/*
 * Hands the row layout, and optionally a starting row list, straight to BaseQuickAdapter and adds
 * nothing of its own; subclasses choose the item and view holder types.
 */
package com.melnotia.maimai.base;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * The app's list adapter: one row layout, rows filled by convert().
 */
public abstract class PTBaseAdapter<T, VH extends BaseViewHolder> extends BaseQuickAdapter<T, VH> {

    public PTBaseAdapter(@LayoutRes int layoutResId) {
        super(layoutResId);
    }

    public PTBaseAdapter(@LayoutRes int layoutResId, @Nullable List<T> data) {
        super(layoutResId, data);
    }
}
