/*
 * Renders a system notice row: the message text plus a lock-state icon chosen by the message type,
 * hidden for every other type.
 */
package com.dallevex.keke.chatui.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevex.keke.chatui.enity.MessageInfo;

import tv.master.module.im.R;

public class ChatNoticeViewHoler extends ChatBaseViewHolder {

    private TextView contentView;
    private ImageView lockView;

    public ChatNoticeViewHoler(ViewGroup parent) {
        super(parent, R.layout.item_chat_notice);
    }

    @Override
    public void bindMessage(final MessageInfo info) {
        contentView = getView(R.id.chat_item_content_text);
        lockView = getView(R.id.iv_chatroom_item_chat_lock);
        // Content is set only when it is non-empty; an empty notice does not touch the text view.
        if (!TextUtils.isEmpty(info.getContent())) {
            contentView.setText(info.getContent());
        }
        // Only types 4113 and 4114 show the icon, each with its own drawable; visibility is set in
        // every branch, so a recycled row never keeps a stale icon.
        if (info.getType() == 4113) {// 房间上锁
            lockView.setVisibility(View.VISIBLE);
            lockView.setImageResource(R.drawable.ic_chatroom_item_chat_lock);
        } else if (info.getType() == 4114) {// 房间解锁
            lockView.setVisibility(View.VISIBLE);
            lockView.setImageResource(R.drawable.ic_chatroom_item_chat_unlock);
        } else {
            lockView.setVisibility(View.GONE);
        }
    }
}
