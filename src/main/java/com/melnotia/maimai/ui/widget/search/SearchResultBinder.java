/*
 * Static helpers that fill the two kinds of result row from the server's result objects. The
 * keyword set by setKeyword is static state read by every bind call, so it must be set before rows
 * are bound and applies to all of them until changed. Each bind loads the image, writes the texts
 * through highlight and sets a click listener that captures the activity and that row's info.
 */
package com.melnotia.maimai.ui.widget.search;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.dallevex.keke.R;
import com.melnotia.maimai.module.chatroom.EnterRoomHelper;
import com.melnotia.maimai.module.launch.ActivityLauncher;
import com.melnotia.maimai.net.model.jce.SearchRoomInfo;
import com.melnotia.maimai.net.model.jce.SearchUsrInfo;
import com.melnotia.maimai.ui.glide.ImageLoader2;

/**
 * Fills the search result rows. The searched keyword is highlighted in names and ids. A room row
 * opens the room (after the usual enter-room confirmation), a user row the user's zone.
 */
public class SearchResultBinder {

    private static final int HIGHLIGHT_COLOR = 0xFF7B5CFF;

    /**
     * Kept trimmed and never null, so highlight can test it with isEmpty alone.
     */
    private static String keyword = "";

    private SearchResultBinder() {
    }

    public static void setKeyword(String keyword) {
        SearchResultBinder.keyword = keyword == null ? "" : keyword.trim();
    }

    public static void bindRoom(final Activity activity, int position, final SearchRoomInfo info,
                                SearchResultHolders.RoomViewHolder holder) {
        ImageLoader2.loadRoundImage(activity, holder.coverView, info.sCoverUrl, 8);
        holder.nameView.setText(highlight(info.sName));
        // The "ID " prefix goes through highlight too, so a keyword typed with that prefix still
        // matches.
        holder.idView.setText(highlight("ID " + info.lNo));
        holder.countView.setText(String.valueOf(info.iUsrNum));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation needs a FragmentActivity; from any other activity a click does
                // nothing.
                if (activity instanceof FragmentActivity) {
                    EnterRoomHelper.confirmEnterRoom((FragmentActivity) activity, info.lUid);
                }
            }
        });
    }

    public static void bindUser(final Activity activity, int position, final SearchUsrInfo info,
                                SearchResultHolders.UserViewHolder holder) {
        ImageLoader2.loadWithPlaceholder(activity, holder.avatarView, info.sAvatar, R.drawable.ic_mine_avatar);
        holder.nickView.setText(highlight(info.sNick));
        holder.idView.setText(highlight("ID " + info.lNo));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openUserZone(activity, info.lUid);
            }
        });
    }

    /**
     * The text with every occurrence of the keyword (ignoring case) coloured.
     */
    private static CharSequence highlight(String text) {
        if (text == null) {
            return "";
        }
        // An empty keyword has to return here: it would match at every position with length 0 and
        // the loop below would never advance.
        if (TextUtils.isEmpty(keyword)) {
            return text;
        }
        SpannableString spannable = new SpannableString(text);
        int from = 0;
        // Scans left to right and jumps past each match, so matches never overlap. Keyword "aa" in
        // "aaa" colours only characters 0 to 1, and "Ab" in "xaBab" colours 1 to 2 and 3 to 4.
        while (from + keyword.length() <= text.length()) {
            if (text.regionMatches(true, from, keyword, 0, keyword.length())) {
                spannable.setSpan(new ForegroundColorSpan(HIGHLIGHT_COLOR), from, from + keyword.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                from += keyword.length();
            } else {
                from++;
            }
        }
        return spannable;
    }
}
