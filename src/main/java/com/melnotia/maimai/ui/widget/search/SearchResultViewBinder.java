package com.melnotia.maimai.ui.widget.search;

import android.view.View;

/**
 * Gives an inflated search result row its view holder, kept as the row's tag.
 */
public class SearchResultViewBinder {

    private SearchResultViewBinder() {
    }

    public static View attachRoomHolder(View itemView) {
        itemView.setTag(new SearchResultHolders.RoomViewHolder(itemView));
        return itemView;
    }

    public static View attachUserHolder(View itemView) {
        itemView.setTag(new SearchResultHolders.UserViewHolder(itemView));
        return itemView;
    }
}
