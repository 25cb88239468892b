/*
 * Renders a broadcast chat row: the sender's level icons, nickname and message text, where a click
 * on the whole row passes a room id to the adapter's listener. The listener is kept from
 * construction, and the views are looked up again on each bindMessage. After the text part, the
 * sender's role is read from the current room's permission map, and a coloured tag is shown or
 * hidden to match.
 */
package com.dallevex.keke.chatui.adapter.holder;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallevex.keke.chatui.adapter.ChatAdapter;
import com.dallevex.keke.chatui.enity.MessageInfo;
import com.melnotia.maimai.ui.widget.UserLevelView;
import com.melnotia.maimai.ui.widget.powerful.PowerTextView;
import com.melnotia.maimai.utils.DeepLinkUtil;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;

import tv.master.module.im.R;

public class ChatBroadcastViewHolder extends ChatBaseViewHolder {

    private TextView nickView;
    private TextView contentView;
    private PowerTextView permissionView;
    private UserLevelView levelView;

    private ChatAdapter.ChatItemListener listener;
    private LinearLayout containerView;

    public ChatBroadcastViewHolder(ViewGroup parent, ChatAdapter.ChatItemListener listener) {
        super(parent, R.layout.item_chat_broadcast);
        this.listener = listener;
    }

    @Override
    public void bindMessage(final MessageInfo info) {
        containerView = getView(R.id.chat_item_container);
        contentView = getView(R.id.chat_item_content);
        nickView = getView(R.id.chat_item_content_nick);
        permissionView = getView(R.id.chat_item_permission);
        levelView = getView(R.id.chat_item_level);
        // Text, icons and the click handler are set only when content is present; the role tag
        // below is set either way.
        if (info.getContent() != null) {
            levelView.addIcons(info.getAristocracyLevel(), info.getAristocracyIcon(), info.getRichLevel(), 0);
            nickView.setText(info.getNick() + ":");
            String content = info.getContent();
            // Only the text before the first "http" is shown, so a trailing link stays out of
            // view; for example "Join me http..." shows "Join me ".
            content = content.split("http")[0];
            contentView.setText(content);
            containerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The room id comes from DeepLinkUtil.extractRoomId on the full, unsplit
                    // content, so the hidden link part still drives the click.
                    listener.onLinkClick(contentView, getAdapterPosition(), DeepLinkUtil.extractRoomId(info.getContent()));
                }
            });
        }

        // Role stays 0, which falls through to the hidden tag, when there is no current room, no
        // permission map, or no entry for this uid.
        int role = 0;
        if (RoomManagerUtils.getCurrentRoom() != null) {
            if (RoomManagerUtils.getCurrentRoom().mPermissions != null && RoomManagerUtils.getCurrentRoom().mPermissions.get(info.getUid()) != null) {
                role = RoomManagerUtils.getCurrentRoom().mPermissions.get(info.getUid());
            }
        }
        switch (role) {
            case 1:
            case 3: {
                int[] colors = new int[]{Color.parseColor("#05DEFF"), Color.parseColor("#05C5FF")};
                permissionView.setBgGradientColor(colors);
                permissionView.setText(R.string.room_tag_admin);
                permissionView.setVisibility(View.VISIBLE);
                break;
            }
            case 2:
            case 4: {
                int[] colors = new int[]{Color.parseColor("#FDCB2E"), Color.parseColor("#FF8F77")};
                permissionView.setBgGradientColor(colors);
                permissionView.setText(R.string.room_tag_receptionist);
                permissionView.setVisibility(View.VISIBLE);
                break;
            }
            default: {
                permissionView.setVisibility(View.GONE);
            }
        }
    }

}
