/*
 * Holds the two view holder types of the search results. Each looks up its child views once in its
 * constructor, and SearchResultBinder reads the package-private fields when it fills a row.
 */
package com.melnotia.maimai.ui.widget.search;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevex.keke.R;

/**
 * The view holders of the search result rows (search_result_room and search_result_user).
 */
public class SearchResultHolders {

    private SearchResultHolders() {
    }

    /**
     * Package-private constructor, so holders of this type are created only from within this
     * package.
     */
    public static class RoomViewHolder extends RecyclerView.ViewHolder {
        final ImageView coverView;
        final TextView nameView;
        final TextView idView;
        final TextView countView;

        RoomViewHolder(View itemView) {
            super(itemView);
            // The casts require the views with these ids to be an ImageView and TextViews; an id
            // missing from the row leaves its field null.
            coverView = (ImageView) itemView.findViewById(R.id.search_room_cover);
            nameView = (TextView) itemView.findViewById(R.id.search_room_name);
            idView = (TextView) itemView.findViewById(R.id.search_room_id);
            countView = (TextView) itemView.findViewById(R.id.search_room_count);
        }
    }

    public static class UserViewHolder extends RecyclerView.ViewHolder {
        final ImageView avatarView;
        final TextView nickView;
        final TextView idView;

        UserViewHolder(View itemView) {
            super(itemView);
            // Same pattern for a user row: avatar, nickname and id, filled by bindUser.
            avatarView = (ImageView) itemView.findViewById(R.id.search_user_avatar);
            nickView = (TextView) itemView.findViewById(R.id.search_user_nick);
            idView = (TextView) itemView.findViewById(R.id.search_user_id);
        }
    }
}
