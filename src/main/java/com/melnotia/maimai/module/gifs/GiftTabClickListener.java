/*
 * Click handler for one tab: it moves the dialog's gift pager to the fixed index it was built
 * with, reaching the pager through the adapter's dialog.
 */
package com.melnotia.maimai.module.gifs;

import android.view.View;

class GiftTabClickListener implements View.OnClickListener {

    final GiftTabAdapter adapter;
    final int index;

    GiftTabClickListener(GiftTabAdapter adapter, int index) {
        this.adapter = adapter;
        this.index = index;
    }
    @Override
    public void onClick(View v) {
        adapter.dialog.viewPager.setCurrentItem(index);
    }
}
