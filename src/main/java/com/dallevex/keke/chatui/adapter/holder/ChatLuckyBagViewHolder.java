/*
 * Renders a lucky bag gift row: sender and receiver names with level icons, four fixed tip
 * strings, the bag's gift name and an image, all inside a decorated bubble. bindMessage resets the
 * corner images and text colours, then applies the bubble from StoreConfigCache with its optional
 * font colour, and then fills in the texts. Unlike the gift row, it does not check for empty names
 * before filling the row.
 */
package com.dallevex.keke.chatui.adapter.holder;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevex.keke.chatui.enity.MessageInfo;
import com.melnotia.maimai.StoreConfigCache;
import com.melnotia.maimai.gift.GiftUtil;
import com.melnotia.maimai.net.model.ChatBubble;
import com.melnotia.maimai.net.model.Gift;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.ui.glide.ImageLoader2;
import com.melnotia.maimai.ui.widget.UserLevelView;
import com.melnotia.maimai.utils.AristocracyUtils;
import com.melnotia.maimai.utils.BubbleImageBinder;
import com.melnotia.maimai.utils.CountFormatter;

import tv.master.module.im.R;

public class ChatLuckyBagViewHolder extends ChatBaseViewHolder {

    public ChatLuckyBagViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_chat_luckybag_gift);
    }

    @Override
    public void bindMessage(MessageInfo msg) {
        View contentLayout = getView(R.id.ll_chatroom_item_chat_content);
        ImageView starTop = getView(R.id.bubble_starttop);
        ImageView endTop = getView(R.id.bubble_endtop);
        ImageView startBottom = getView(R.id.bubble_startbottom);
        ImageView endBottom = getView(R.id.bubble_endbottom);
        // Corners and colours are reset first because the row may be recycled from a message that
        // had a different bubble.
        starTop.setImageDrawable(null);
        endTop.setImageDrawable(null);
        startBottom.setImageDrawable(null);
        endBottom.setImageDrawable(null);

        TextView msg1 = getView(R.id.tv_chatroom_item_1);
        TextView msg2 = getView(R.id.tv_chatroom_item_2);
        TextView msg3 = getView(R.id.tv_chatroom_item_3);
        TextView msg4 = getView(R.id.tv_chatroom_item_4);

        TextView fromUser = getView(R.id.chat_item_from_user);
        TextView toUser = getView(R.id.chat_item_to_user);
        TextView bagName = getView(R.id.chat_item_bag_name);
        ImageView ivGift = getView(R.id.chat_item_iv);

        fromUser.setTextColor(Color.parseColor("#FFE037"));
        toUser.setTextColor(Color.parseColor("#FFE037"));
        bagName.setTextColor(Color.parseColor("#FFE037"));
        msg1.setTextColor(Color.WHITE);
        msg2.setTextColor(Color.WHITE);
        msg3.setTextColor(Color.WHITE);
        msg4.setTextColor(Color.WHITE);

        // The bubble is chosen in the same order as in the other rows: by id, else the default
        // aristocrat bubble, else the bubble_default drawable on the content layout.
        ChatBubble bubble = StoreConfigCache.getChatBubble(msg.getChatBubbleId());
        if (bubble == null) {
            // 如果是贵族，创建默认的贵族气泡
            if (AristocracyUtils.isAristocrat(msg.getAristocracyLevel())) {
                bubble = StoreConfigCache.createDefaultChatBubble();
            }
        }
        if (bubble != null) {
            BubbleImageBinder.bind(context, starTop, bubble.getOne());
            BubbleImageBinder.bind(context, endTop, bubble.getTwo());
            BubbleImageBinder.bind(context, startBottom, bubble.getThree());
            BubbleImageBinder.bind(context, endBottom, bubble.getFour());
            BubbleImageBinder.bind(context, contentLayout, bubble.getFiveAndroid());

            // 气泡上的字颜色
            if (!TextUtils.isEmpty(bubble.getFontColor())) {
                int color = Color.parseColor(bubble.getFontColor());
                fromUser.setTextColor(color);
                toUser.setTextColor(color);
                bagName.setTextColor(color);
                msg1.setTextColor(color);
                msg2.setTextColor(color);
                msg3.setTextColor(color);
                msg4.setTextColor(color);
            }
        } else {
            contentLayout.setBackgroundResource(R.drawable.bubble_default);
        }

        // The raw names are read here and shortened only just before display.
        String from = msg.getFromUser();
        String to = msg.getToUser();
        UserLevelView fromLevel = getView(R.id.chat_item_from_level);
        UserLevelView toLevel = getView(R.id.chat_item_to_level);

        // Level icons are added for both parties on every bind, with no check that the names are
        // present.
        fromLevel.addIcons(msg.getFromAristocracyLevel(), msg.getFromAristocracyIcon(), msg.getFromRichLevel(), 0);
        toLevel.addIcons(msg.getToAristocracyLevel(), msg.getToAristocracyIcon(), msg.getToRichLevel(), 0);

        // The four tip lines are fixed string resources and are the same for every lucky bag
        // message.
        msg1.setText(ResourceUtils.getString(R.string.room_luckybag_tip1));
        msg2.setText(ResourceUtils.getString(R.string.room_luckybag_tip2));
        msg3.setText(ResourceUtils.getString(R.string.room_luckybag_tip3));
        msg4.setText(ResourceUtils.getString(R.string.room_luckybag_tip4));

        // The bag name comes from the gift looked up by parentGiftId; an unknown id shows an empty
        // name instead of failing.
        Gift gift = GiftUtil.findGiftById(msg.parentGiftId);
        String giftName = gift == null ? "" : gift.getGiftName();
        bagName.setText(giftName);

        // The sender and receiver get different limits in CountFormatter.ellipsize: 7 for the
        // sender and 10 for the receiver.
        from = CountFormatter.ellipsize(from, 7);
        fromUser.setText(from);

        to = CountFormatter.ellipsize(to, 10);
        toUser.setText(to);

        // ic_gift_default is shown as a placeholder while the image URL loads.
        ImageLoader2.loadWithPlaceholder(context, ivGift, msg.getImageUrl(), R.drawable.ic_gift_default);
    }
}
