/*
 * Base for the chat list's view holders: a subclass passes a layout to inflate, gets the item's
 * Context in a shared field, and fills its views from one MessageInfo in bindMessage.
 */
package com.dallevex.keke.chatui.adapter.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseViewHolder;
import com.dallevex.keke.chatui.enity.MessageInfo;

public abstract class ChatBaseViewHolder extends BaseViewHolder {

    protected Context context;

    public ChatBaseViewHolder(ViewGroup parent, int layout) {
        this(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    public ChatBaseViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
    }

    public abstract void bindMessage(final MessageInfo info);
}
