/*
 * Renders a gift chat row that shows the sender, the receiver, a gift image and a count inside a
 * decorated bubble. Each bindMessage looks the views up again and resets the corner images and
 * text colours to their defaults. It then applies the bubble chosen from StoreConfigCache, whose
 * font colour can override those defaults. Names, level icons, count and image are filled only
 * when both the sender and receiver names are present; otherwise the row is blanked.
 */
package com.dallevex.keke.chatui.adapter.holder;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.dallevex.keke.chatui.enity.MessageInfo;
import com.melnotia.maimai.StoreConfigCache;
import com.melnotia.maimai.net.model.ChatBubble;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.ui.glide.ImageLoader2;
import com.melnotia.maimai.ui.widget.UserLevelView;
import com.melnotia.maimai.utils.AristocracyUtils;
import com.melnotia.maimai.utils.BubbleImageBinder;
import com.melnotia.maimai.utils.CountFormatter;

import tv.master.module.im.R;

public class ChatGiftViewHoler extends ChatBaseViewHolder {

    private UserLevelView fromLevelView;
    private TextView fromUserView;
    private UserLevelView toLevelView;
    private TextView toUserView;
    private ImageView giftImageView;
    private TextView numView;
    private LinearLayout contentLayout;
    private TextView sentView;
    private TextView toView;

    public ChatGiftViewHoler(ViewGroup parent) {
        super(parent, R.layout.item_chat_gift);
    }

    @Override
    public void bindMessage(MessageInfo info) {
        fromLevelView = (UserLevelView) itemView.findViewById(R.id.chat_item_from_level);
        fromUserView = (TextView) itemView.findViewById(R.id.chat_item_from_user);
        toLevelView = (UserLevelView) itemView.findViewById(R.id.chat_item_to_level);
        toUserView = (TextView) itemView.findViewById(R.id.chat_item_to_user);
        giftImageView = (ImageView) itemView.findViewById(R.id.chat_item_iv);
        numView = (TextView) itemView.findViewById(R.id.chat_item_num);
        contentLayout = (LinearLayout) itemView.findViewById(R.id.ll_chatroom_item_chat_content);
        sentView = (TextView) itemView.findViewById(R.id.tv_chatroom_item_sent);
        toView = (TextView) itemView.findViewById(R.id.tv_chatroom_item_to);

        ImageView starTop = getView(R.id.bubble_starttop);
        ImageView endTop = getView(R.id.bubble_endtop);
        ImageView startBottom = getView(R.id.bubble_startbottom);
        ImageView endBottom = getView(R.id.bubble_endbottom);
        // Colours and corners are reset on every bind because a recycled row may still carry the
        // last bubble's font colour and images.
        starTop.setImageDrawable(null);
        endTop.setImageDrawable(null);
        startBottom.setImageDrawable(null);
        endBottom.setImageDrawable(null);
        sentView.setTextColor(Color.WHITE);
        toView.setTextColor(Color.WHITE);
        fromUserView.setTextColor(Color.parseColor("#FFE037"));
        toUserView.setTextColor(Color.parseColor("#FFE037"));

        // A bubble found by id is used as it is; only when none is found does an aristocrat sender
        // get the default bubble, and with neither, the plain bubble_default background is set.
        ChatBubble bubble = StoreConfigCache.getChatBubble(info.getChatBubbleId());
        if (bubble == null) {
            // 如果是贵族，创建默认的贵族气泡
            if (AristocracyUtils.isAristocrat(info.getAristocracyLevel())) {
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
                sentView.setTextColor(color);
                toView.setTextColor(color);
                fromUserView.setTextColor(color);
                toUserView.setTextColor(color);
            }
        } else {
            contentLayout.setBackgroundResource(R.drawable.bubble_default);
        }

        String fromUser = info.getFromUser();
        String toUser = info.getToUser();
        // Both names go through CountFormatter.ellipsize with a limit of 5 before display, while
        // the raw names are still used for the emptiness test below.
        String shortFrom = CountFormatter.ellipsize(fromUser, 5);
        String shortTo = CountFormatter.ellipsize(toUser, 5);
        int giftNum = info.getGiftNum();

        // Both names must be non-empty; if either is missing, the level icons, names, count and
        // gift image are all cleared or hidden, so no half-filled gift line appears.
        if (!TextUtils.isEmpty(fromUser) && !TextUtils.isEmpty(toUser)) {
            fromLevelView.setVisibility(View.VISIBLE);
            toLevelView.setVisibility(View.VISIBLE);
            fromLevelView.addIcons(info.getFromAristocracyLevel(), info.getFromAristocracyIcon(), info.getFromRichLevel(), 0);
            toLevelView.addIcons(info.getToAristocracyLevel(), info.getToAristocracyIcon(), info.getToRichLevel(), 0);
            fromUserView.setText(shortFrom);
            toUserView.setText(shortTo);
            // The count text is formatted even when it will be hidden: giftNum 3 gives the
            // chat_gift_num text with "3" and stays visible, while giftNum 1 hides it.
            numView.setText(ResourceUtils.getFormattedString(R.string.chat_gift_num, giftNum + ""));

            if (giftNum == 1) {
                numView.setVisibility(View.GONE);
            } else {
                numView.setVisibility(View.VISIBLE);
            }
            // The gift image loads with the application context from Utils.getApp().
            ImageLoader2.load(Utils.getApp(), giftImageView, info.getImageUrl());
        } else {
            fromLevelView.setVisibility(View.GONE);
            toLevelView.setVisibility(View.GONE);
            fromUserView.setText("");
            toUserView.setText("");
            numView.setVisibility(View.GONE);
            giftImageView.setImageDrawable(null);
        }
    }
}
