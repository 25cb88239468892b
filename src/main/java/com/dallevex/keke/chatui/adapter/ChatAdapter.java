/*
 * Feeds chat messages to a RecyclerView through BaseQuickAdapter, with one view holder class per
 * message type. getItemViewType reads each row's type from its message, onCreateViewHolder builds
 * the matching holder, and convert hands the message to that holder's bindMessage. The holders
 * that report taps get the forwarder rather than the listener itself, so setChatItemListener can
 * be called before or after rows exist.
 */
package com.dallevex.keke.chatui.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dallevex.keke.chatui.adapter.holder.ChatBaseViewHolder;
import com.dallevex.keke.chatui.adapter.holder.ChatBroadcastViewHolder;
import com.dallevex.keke.chatui.adapter.holder.ChatExpressionViewHolder;
import com.dallevex.keke.chatui.adapter.holder.ChatGiftViewHoler;
import com.dallevex.keke.chatui.adapter.holder.ChatLuckyBagViewHolder;
import com.dallevex.keke.chatui.adapter.holder.ChatNoticeViewHoler;
import com.dallevex.keke.chatui.adapter.holder.ChatSimpleViewHolder;
import com.dallevex.keke.chatui.enity.MessageInfo;

/**
 * The rows of the room's chat list, one holder per message type (MessageInfo.getType(), set by
 * ChatMessageFactory): 4112 text and picture, 4113/4114 room lock and unlock, 4115 broadcast,
 * 4116 gift, 4117 emoji, 4118 lucky bag.
 */
public class ChatAdapter extends BaseQuickAdapter<MessageInfo, BaseViewHolder> {
    public static final int TYPE_SIMPLE = 4112;
    public static final int TYPE_LOCK = 4113;
    public static final int TYPE_UNLOCK = 4114;
    public static final int TYPE_BROADCAST = 4115;
    public static final int TYPE_GIFT = 4116;
    public static final int TYPE_EXPRESSION = 4117;
    public static final int TYPE_LUCKY_BAG = 4118;

    /**
     * Taps on the parts of a row.
     */
    public interface ChatItemListener {
        /** A room link in a row was tapped; content holds the link. */
        void onLinkClick(View view, int position, String content);

        void onImageClick(View view, int position);

        void onContentLongClick(View view, int position);
    }

    /**
     * May stay null; the forwarder then drops every tap.
     */
    private ChatItemListener chatItemListener;

    public ChatAdapter() {
        // The layout id is unused: onCreateViewHolder builds every non-header holder itself.
        super(0);
    }

    public void setChatItemListener(ChatItemListener chatItemListener) {
        this.chatItemListener = chatItemListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions below the header count are header views and keep the base type; the rest are
        // shifted to a data index, so with one header, position 3 reads item 2.
        int headers = getHeaderLayoutCount();
        if (position < headers) {
            return super.getItemViewType(position);
        }
        MessageInfo info = getItem(position - headers);
        // A missing item falls back to the plain text row.
        return info == null ? TYPE_SIMPLE : info.getType();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Set here as well, since the non-header branches below don't call the base method.
        mContext = parent.getContext();
        switch (viewType) {
            case HEADER_VIEW:
                return super.onCreateViewHolder(parent, viewType);
            case TYPE_LOCK:
            case TYPE_UNLOCK:
                return new ChatNoticeViewHoler(parent);
            case TYPE_BROADCAST:
                return new ChatBroadcastViewHolder(parent, forwarder);
            case TYPE_GIFT:
                return new ChatGiftViewHoler(parent);
            case TYPE_EXPRESSION:
                return new ChatExpressionViewHolder(parent);
            case TYPE_LUCKY_BAG:
                return new ChatLuckyBagViewHolder(parent);
            // TYPE_SIMPLE and any type not listed above get the text and picture holder.
            default:
                return new ChatSimpleViewHolder(parent, forwarder);
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, MessageInfo item) {
        // Header holders and null items are left as they are; only the chat holders know how to
        // bind a message.
        if (helper instanceof ChatBaseViewHolder && item != null) {
            ((ChatBaseViewHolder) helper).bindMessage(item);
        }
    }

    /**
     * Hands the holders' taps to the listener set now, so a listener set after the rows were made
     * still hears them.
     */
    private final ChatItemListener forwarder = new ChatItemListener() {
        @Override
        public void onLinkClick(View view, int position, String content) {
            if (chatItemListener != null) chatItemListener.onLinkClick(view, position, content);
        }

        @Override
        public void onImageClick(View view, int position) {
            if (chatItemListener != null) chatItemListener.onImageClick(view, position);
        }

        @Override
        public void onContentLongClick(View view, int position) {
            if (chatItemListener != null) chatItemListener.onContentLongClick(view, position);
        }
    };
}
