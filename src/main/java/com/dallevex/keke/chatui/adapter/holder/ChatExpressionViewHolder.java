/*
 * Renders an expression chat row: an optional avatar, the sender's title icons, the nickname, an
 * expression image and a role tag, all inside a decorated bubble. bindMessage first clears the
 * four corner images. It then picks a bubble from StoreConfigCache by the message's bubble id,
 * falls back to a default aristocrat bubble, and finally to a plain drawable. Tapping the avatar
 * opens a user zone screen through an implicit intent. The role tag comes from the current room's
 * permission map, the same way ChatBroadcastViewHolder does it.
 */
package com.dallevex.keke.chatui.adapter.holder;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevex.keke.chatui.enity.MessageInfo;
import com.melnotia.maimai.StoreConfigCache;
import com.melnotia.maimai.base.BaseApplication;
import com.melnotia.maimai.net.model.ChatBubble;
import com.melnotia.maimai.core.app.AppContext;
import com.melnotia.maimai.ui.glide.ImageLoader2;
import com.melnotia.maimai.ui.widget.UserLevelView;
import com.melnotia.maimai.ui.widget.powerful.PowerTextView;
import com.melnotia.maimai.utils.AristocracyUtils;
import com.melnotia.maimai.utils.BubbleImageBinder;
import com.melnotia.maimai.utils.StringUtils;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;

import tv.master.module.im.R;

public class ChatExpressionViewHolder extends ChatBaseViewHolder {

    private ImageView avatarView;
    private UserLevelView levelView;
    private TextView nickView;
    private PowerTextView permissionView;
    private View bubbleBackground;
    private ImageView bubbleIconView;

    public ChatExpressionViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_chat_expression);
    }

    @Override
    public void bindMessage(final MessageInfo info) {
        avatarView = getView(R.id.iv_chatroom_item_chat_avatar);
        levelView = getView(R.id.chat_item_level);
        nickView = getView(R.id.chat_item_content_nick);
        permissionView = getView(R.id.chat_item_permission);
        bubbleBackground = getView(R.id.chat_item_bubble_bg);
        bubbleIconView = getView(R.id.chat_item_bubble_iv);
        ImageView starTop = getView(R.id.bubble_starttop);
        ImageView endTop = getView(R.id.bubble_endtop);
        ImageView startBottom = getView(R.id.bubble_startbottom);
        ImageView endBottom = getView(R.id.bubble_endbottom);
        // Corners are cleared before anything else because rows are recycled; without this, a
        // message with no bubble would keep the previous row's corner images.
        starTop.setImageDrawable(null);
        endTop.setImageDrawable(null);
        startBottom.setImageDrawable(null);
        endBottom.setImageDrawable(null);

        // The null check comes after the reset, so a null message still leaves a row with blank
        // corners.
        if (info == null) {
            return;
        }

        // 气泡
        ChatBubble bubble = StoreConfigCache.getChatBubble(info.getChatBubbleId());
        if (bubble == null) {
            // 如果是贵族，创建默认的贵族气泡
            if (AristocracyUtils.isAristocrat(info.getAristocracyLevel())) {
                bubble = StoreConfigCache.createDefaultChatBubble();
            }
        }
        // With a bubble, the four corner images are bound and getFiveAndroid supplies the body
        // behind bubbleBackground; a bubble found by id wins, and the aristocrat default is built
        // only when the id finds nothing.
        if (bubble != null) {
            BubbleImageBinder.bind(context, starTop, bubble.getOne());
            BubbleImageBinder.bind(context, endTop, bubble.getTwo());
            BubbleImageBinder.bind(context, startBottom, bubble.getThree());
            BubbleImageBinder.bind(context, endBottom, bubble.getFour());
            BubbleImageBinder.bind(context, bubbleBackground, bubble.getFiveAndroid());
        } else {// 无气泡，用默认的
            bubbleBackground.setBackgroundResource(R.drawable.bubble_default);
        }

        // An empty avatar URL hides the avatar entirely, so there is nothing to tap.
        if (!TextUtils.isEmpty(info.getAvatar())) {
            avatarView.setVisibility(View.VISIBLE);
            ImageLoader2.loadWithPlaceholder(itemView.getContext(), avatarView, info.getAvatar(), R.drawable.ic_chat_room_user_avatar);
            avatarView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A uid of 0 or below opens nothing; FLAG_ACTIVITY_NEW_TASK lets the intent
                    // start even when context is not an Activity.
                    if (info.getUid() > 0 && context != null) {
                        Intent intent = new Intent("com.melnotia.maimai.UserZoneActivity");
                        intent.putExtra("USER_ZONE_UID", info.getUid());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
            });
        } else {
            avatarView.setVisibility(View.GONE);
        }
        levelView.setIcon(info.displayTitles);
        // A null or empty sender becomes "", so the nickname line reads ":" alone, while "Tom"
        // becomes "Tom:".
        String content = info.getFromUser();
        if (StringUtils.isEmpty((CharSequence) content)) {
            content = "";
        }
        content += ":";

        nickView.setText(content);

        // With a resource id of 0 the icon is hidden; any other id is loaded as a drawable through
        // the application context.
        if (info.getImgShowResId() == 0) {
            bubbleIconView.setVisibility(View.GONE);
        } else {
            bubbleIconView.setVisibility(View.VISIBLE);
            bubbleIconView.setImageDrawable(ContextCompat.getDrawable(AppContext.get(), info.getImgShowResId()));
        }

        // Role 1 or 3 shows the admin tag and role 2 or 4 shows the receptionist tag, each with
        // its own two-colour gradient; any other value hides the tag, including the default 0 when
        // the room, its map or this uid's entry is missing.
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
                permissionView.setText(BaseApplication.getAppString(R.string.room_tag_admin));
                permissionView.setVisibility(View.VISIBLE);
                break;
            }
            case 2:
            case 4: {
                int[] colors = new int[]{Color.parseColor("#FDCB2E"), Color.parseColor("#FF8F77")};
                permissionView.setBgGradientColor(colors);
                permissionView.setText(BaseApplication.getAppString(R.string.room_tag_receptionist));
                permissionView.setVisibility(View.VISIBLE);
                break;
            }
            default: {
                permissionView.setVisibility(View.GONE);
            }
        }

    }
}
