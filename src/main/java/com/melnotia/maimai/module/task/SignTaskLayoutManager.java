package com.melnotia.maimai.module.task;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * The sign-in grid of SignTaskDialog: the first four days on one row, the next three on the row
 * below, each row filling the width (SignTaskItemDecoration insets the ends).
 */
public class SignTaskLayoutManager extends GridLayoutManager {

    private static final int SPANS = 12;
    private static final int FIRST_ROW = 4;

    public SignTaskLayoutManager(RecyclerView recyclerView) {
        super(recyclerView.getContext(), SPANS);
        setSpanSizeLookup(new SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position < FIRST_ROW ? SPANS / FIRST_ROW : SPANS / (7 - FIRST_ROW);
            }
        });
    }
}
