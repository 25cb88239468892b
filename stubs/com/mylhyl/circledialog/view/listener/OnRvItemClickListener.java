// Stand-in for CircleDialog (com.mylhyl:circleDialog, the app's 2.x-era variant): view.listener.OnRvItemClickListener.
package com.mylhyl.circledialog.view.listener;

import android.view.View;

import com.mylhyl.circledialog.params.ItemParams;

/** A tap on an item of a list dialog: the item's row view, the item and its position. */
public interface OnRvItemClickListener {

    void onItemClick(View view, ItemParams params, int position);
}
