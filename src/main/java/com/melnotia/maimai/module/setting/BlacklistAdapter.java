/*
 * Shows a list of user relation entries as rows with a name, an avatar and a divider, and opens
 * that user's profile screen when the avatar is tapped. The list given to the constructor is kept
 * here and also passed to the base adapter. addItems and clearItems change that list in place, and
 * binding reads its size to pick the last row.
 */
package com.melnotia.maimai.module.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.maimai.module.launch.ActivityLauncher;
import com.melnotia.maimai.module.user.UserZoneActivity;
import com.melnotia.maimai.net.model.jce.UsrRelaInfo;
import com.melnotia.maimai.ui.glide.ImageLoader2;
import com.melnotia.maimai.ui.recyclerview.BlackListAdapter;

import java.util.List;

public class BlacklistAdapter extends com.melnotia.maimai.ui.recyclerview.BlackListAdapter<BlackListAdapter.ViewHolder, UsrRelaInfo> {

    private Context context;
    private List<UsrRelaInfo> items;

    public BlacklistAdapter(Context context, List<UsrRelaInfo> items) {
        super(items);
        this.context = context;
        this.items   = items;
    }

    /**
     * Appends a batch only when it is non-null and non-empty, but refreshes the whole list either
     * way.
     */
    public void addItems(List<UsrRelaInfo> items) {
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * Empties the list without calling notifyDataSetChanged, so the rows on screen change only at
     * a later refresh, such as the one in addItems.
     */
    public void clearItems() {
        items.clear();
    }

    @Override
    public BlackListAdapter.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return new BlacklistViewHolder(inflater.inflate(R.layout.item_blacklist, parent, false));
    }

    @Override
    public void onBindViewHolder(BlackListAdapter.ViewHolder viewHolder, int position, final UsrRelaInfo info) {
        BlacklistViewHolder holder = (BlacklistViewHolder) viewHolder;
        // The final row swaps the regular divider for the closed one. With three items, position 2
        // gets closedLineView and positions 0 and 1 get lineView. Both branches set both views
        // because holders are reused.
        if (position == items.size() - 1) {
            holder.lineView.setVisibility(View.GONE);
            holder.closedLineView.setVisibility(View.VISIBLE);
        } else {
            holder.lineView.setVisibility(View.VISIBLE);
            holder.closedLineView.setVisibility(View.GONE);
        }
        holder.nameText.setText(info.sName);
        ImageLoader2.loadWithPlaceholder(context, holder.avatarView, info.sAvatar, R.drawable.icon_personal_unlogin);
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserZoneActivity.class);
                intent.putExtra("USER_ZONE_UID", info.lTid);
                // The context is cast to Activity here, so the adapter must be built with an
                // Activity or the tap throws ClassCastException.
                ActivityLauncher.startWithTransition((Activity) context, intent, null);
            }
        });
    }

    class BlacklistViewHolder extends BlackListAdapter.ViewHolder {
        public ImageView avatarView;
        public TextView  nameText;
        public View      lineView;
        public View      closedLineView;

        /**
         * Looks up the four child views once, so each bind only updates them.
         */
        public BlacklistViewHolder(View itemView) {
            super(itemView);
            this.avatarView = (ImageView) findViewById(R.id.black_avatar);
            this.nameText = (TextView) findViewById(R.id.black_name);
            lineView = findViewById(R.id.con_line);
            closedLineView = findViewById(R.id.con_line_closed);
        }
    }
}
