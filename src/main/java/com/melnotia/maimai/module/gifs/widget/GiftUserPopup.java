/*
 * Lets the user pick who receives a gift. A popup lists the users returned by
 * RoomPermissions.getSeatUsers(), with an avatar, nickname and seat label per row, plus an "all"
 * control. A row tap reports one user through GiftUserListener.onUserSelected. The all control
 * reports the adapter's whole current list through onUsersSelected. The adapter starts with an
 * empty list and is filled only in show(), which also resizes the window to the seat count at that
 * moment, so the list holds nothing until show() has run.
 */
package com.melnotia.maimai.module.gifs.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.PopupWindowCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.dallevex.keke.R;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.module.gifs.GiftUserListener;
import com.melnotia.maimai.net.model.RoomSeatUserInfo;
import com.melnotia.maimai.ui.glide.ImageLoader2;
import com.melnotia.maimai.utils.roomManager.RoomPermissions;

import java.util.ArrayList;
import java.util.List;

public class GiftUserPopup extends PopupWindow {
    private GiftUserListener listener;
    private ListView userList;
    private LinearLayout allButton;
    private UserAdapter adapter;

    public GiftUserPopup(Context context, GiftUserListener listener) {
        super(context);
        this.listener = listener;
        LayoutInflater cInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = cInflater.inflate(R.layout.gift_user_pop, null);
        userList = (ListView) contentView.findViewById(R.id.gift_user_list);
        allButton = (LinearLayout) contentView.findViewById(R.id.gift_user_all);

        // Starts empty; rows appear only after show() hands over the seat users.
        adapter = new UserAdapter(context, new ArrayList<>());
        userList.setAdapter(adapter);

        allButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the adapter's live list, not a copy; before the first show() this is the
                // empty starting list.
                GiftUserPopup.this.listener.onUsersSelected(adapter.getUsers());

            }
        });
        setContentView(contentView);
        setWidth(ResourceUtils.dp2px(context,189));
        // Height is 36 dp per seat user plus 44 dp; for example, three users give 3×36+44 = 152
        // dp. show() recomputes it because the seat list can change between showings.
        setHeight(ResourceUtils.dp2px(context,36)*RoomPermissions.getSeatUsers().size()+ResourceUtils.dp2px(context,44));
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * viewById is both the anchor and the source of the Context used for size conversion. v is
     * only checked for null, and a null v skips showing.
     */
    public void show(View viewById, View v) {
        if (isShowing()) {
            return;
        }
        if (v == null) {
            return;
        }
        // The adapter takes the list object returned by getSeatUsers(), so the all control later
        // reports that same object.
        adapter.setUsers(RoomPermissions.getSeatUsers());
        setHeight(ResourceUtils.dp2px(viewById.getContext(),36)*RoomPermissions.getSeatUsers().size()+ResourceUtils.dp2px(viewById.getContext(),44));
        PopupWindowCompat.showAsDropDown(this, viewById, 0, 0, Gravity.TOP|Gravity.START);
    }

    private class UserAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<RoomSeatUserInfo> users;
        private UserViewHolder holder;

        public UserAdapter(Context context, List<RoomSeatUserInfo> users) {
            this.users = users;
            this.inflater = LayoutInflater.from(context);
        }

        public void setUsers(List<RoomSeatUserInfo> users) {
            this.users = users;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public Object getItem(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row's child views are looked up once and cached in a UserViewHolder stored as the
            // row's tag. Recycled rows fetch the holder back from the tag instead of searching
            // again.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.gift_user_item, null);

                holder = new UserViewHolder();
                holder.avatar = (ImageView) convertView.findViewById(R.id.gift_user_img);
                holder.nameView = (TextView) convertView.findViewById(R.id.gift_user_name);
                holder.positionView = (TextView) convertView.findViewById(R.id.gift_user_pos);
                convertView.setTag(holder);
            }else {
                holder = (UserViewHolder) convertView.getTag();
            }
            final RoomSeatUserInfo user = users.get(position);
            if (user != null&&user.getInfo()!=null) {
                ImageLoader2.loadWithPlaceholder(Utils.getApp(), holder.avatar, user.getInfo().sAvatar, R.drawable.ic_rank_default);
                holder.nameView.setText(user.getInfo().sNickName);
                // a position of -1 marks the room owner
                if (user.getUserPos() == -1) {
                    holder.positionView.setText(ResourceUtils.getString(R.string.room_owner));
                }else {
                    // getUserPos() is zero-based, so position 0 is shown as seat 1 through the
                    // gift_user_pos format string.
                    holder.positionView.setText(ResourceUtils.getFormattedString(R.string.gift_user_pos,new Object[]{""+(user.getUserPos()+1)}));
                }
            }
            // A fresh click listener is set on every bind, so a recycled row reports the user now
            // at its position, not the user it first showed.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onUserSelected(user);
                }
            });
            return convertView;
        }

        /**
         * Returns the held list itself, which callers then share with the adapter.
         */
        public List<RoomSeatUserInfo> getUsers() {
            return users;
        }
    }

    /**
     * Holds a row's three child views so getView does not call findViewById again on each rebind.
     */
    public class UserViewHolder {
        public ImageView avatar;
        public TextView nameView;
        public TextView positionView;
    }
}
