/*
 * Binds one chat message into a recycled row. It first resets whatever the previous message left
 * on the views. It then picks one of three layouts from the sender uid and the content: a room
 * link with a tappable badge, an ordinary user message that may get a custom bubble and a focus or
 * mic icon, or a system message with a system icon and an optional invite badge. Clicks and long
 * clicks go to the ChatAdapter.ChatItemListener given at construction, together with
 * getAdapterPosition(). A local flag records whether a custom bubble was applied, so the default
 * bubble is set only when none was.
 */
package com.dallevex.keke.chatui.adapter.holder;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.dallevex.keke.common.text.ChatTextFormatter;
import com.dallevex.keke.chatui.adapter.ChatAdapter;
import com.dallevex.keke.chatui.enity.MessageInfo;
import com.melnotia.maimai.StoreConfigCache;
import com.melnotia.maimai.net.model.ChatBubble;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.ui.glide.ImageLoader2;
import com.melnotia.maimai.ui.widget.RoundedBackgroundSpan;
import com.melnotia.maimai.ui.widget.UserLevelView;
import com.melnotia.maimai.ui.widget.powerful.PowerTextView;
import com.melnotia.maimai.utils.AristocracyUtils;
import com.melnotia.maimai.utils.BubbleImageBinder;
import com.melnotia.maimai.utils.DeepLinkUtil;
import com.melnotia.maimai.utils.RtlUtils;
import com.melnotia.maimai.utils.StringUtils;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;

import tv.master.module.im.R;

public class ChatSimpleViewHolder extends ChatBaseViewHolder {
    private ImageView avatarView;
    private TextView contentView;
    private TextView nickView;
    private PowerTextView permissionView;
    private UserLevelView levelView;
    private ImageView focusView;
    private ChatAdapter.ChatItemListener itemListener;
    private View bubbleLayout;
    /**
     * Nick colors taken from the layout on the first bind. Later binds restore them, because the
     * room-link branch turns the nick grey and the row may be reused.
     */
    private ColorStateList nickDefaultColors;

    /**
     * Inflates item_chat_simple and keeps the listener that receives every long click, image click
     * and link click from this row.
     */
    public ChatSimpleViewHolder(ViewGroup parent, ChatAdapter.ChatItemListener listener) {
        super(parent, R.layout.item_chat_simple);
        itemListener = listener;
    }

    @Override
    public void bindMessage(final MessageInfo message) {
        avatarView = getView(R.id.iv_chatroom_item_chat_avatar);
        nickView = getView(R.id.chat_item_content_nick);
        if (nickDefaultColors == null) {
            nickDefaultColors = nickView.getTextColors();
        }
        nickView.setTextColor(nickDefaultColors);
        permissionView = getView(R.id.chat_item_permission);
        levelView = getView(R.id.chat_item_level);
        focusView = getView(R.id.iv_item_chat_simple_focus);
        // true once a custom chat bubble has been applied
        boolean paopaoCustom = false;
        bubbleLayout = getView(R.id.chat_bubble_content_layout);
        // Hidden on every bind; only the focus or mic branch shows it again.
        focusView.setVisibility(View.GONE);
        ImageView startTopImg = getView(R.id.bubble_starttop);
        ImageView endTopImg = getView(R.id.bubble_endtop);
        ImageView startBottomImg = getView(R.id.bubble_startbottom);
        ImageView endBottomImg = getView(R.id.bubble_endbottom);
        contentView = getView(R.id.chat_item_content_text2);
        // Clear the four corner images, the text color and the end margin, so a reused row does
        // not keep the previous message's bubble or the space reserved for the icon.
        startTopImg.setImageDrawable(null);
        endTopImg.setImageDrawable(null);
        startBottomImg.setImageDrawable(null);
        endBottomImg.setImageDrawable(null);
        contentView.setTextColor(Color.WHITE);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        params.setMarginEnd(0);

        // Returning true consumes the long press, so the plain click listener set further down
        // does not also fire.
        contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                itemListener.onContentLongClick(view, getAdapterPosition());
                return true;
            }
        });

        // With null content nothing below runs except the default bubble, so avatar, nick, text
        // and tag keep what the row showed before.
        if (message.getContent() != null) {

            if (!TextUtils.isEmpty(message.getAvatar())) {
                avatarView.setVisibility(View.VISIBLE);
                ImageLoader2.loadWithPlaceholder(itemView.getContext(), avatarView, message.getAvatar(), R.drawable.ic_chat_room_user_avatar);
                avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only uids above 0 open the user page. NEW_TASK lets startActivity work
                        // when context is not an Activity.
                        if (message.getUid() > 0 && context != null) {
                            Intent intent = new Intent("com.melnotia.maimai.UserZoneActivity");
                            intent.putExtra("USER_ZONE_UID", message.getUid());
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    }
                });
            } else {
                avatarView.setVisibility(View.GONE);
            }

            // Messages with a nonzero uid, other than the invite text, take the user path. Uid 0
            // or the exact invite content take the system path in the else branch.
            if (message.getUid() != 0 && !message.getContent().equals(DeepLinkUtil.INVITE_CONTENT)) {
                if (message.getContent().contains(DeepLinkUtil.ROOM_PREFIX)) {
                    nickView.setText(message.getNick() + ":");
                    levelView.setVisibility(View.VISIBLE);
                    levelView.setIcon(message.displayTitles);

                    // Only the text before the first "http" goes into the who_enter_the_room
                    // string. The room id is extracted later from the full content when the link
                    // is tapped.
                    String content = ResourceUtils.getFormattedString(R.string.who_enter_the_room, new Object[]{message.getContent().split("http")[0]});
                    SpannableString spannableString = ChatTextFormatter.format(content);

                    // The clickable span and the rounded badge both cover the last four
                    // characters, so the formatted resource must end with a four-character label.
                    // For example, a 20-character string gets spans over indices 16 to 20.
                    spannableString.setSpan(new ClickableSpan() {

                        @Override
                        public void onClick(View widget) {
                            itemListener.onLinkClick(contentView, getAdapterPosition(), DeepLinkUtil.extractRoomId(message.getContent()));
                        }
                    }, content.length() - 4, content.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                    spannableString.setSpan(new RoundedBackgroundSpan(Color.parseColor("#953fff"), Color.WHITE, 6), content.length() - 4, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    contentView.setText(spannableString);
                    // ClickableSpan gets no taps unless the TextView uses LinkMovementMethod.
                    contentView.setMovementMethod(LinkMovementMethod.getInstance());
                    nickView.setTextColor(Utils.getApp().getResources().getColor(R.color.white_transparent_40));
                    nickView.setCompoundDrawables(null, null, null, null);
                    // Room-link rows never get a custom bubble, so the default one is applied at
                    // the end.
                    paopaoCustom = false;
                } else {
                    nickView.setText(message.getNick() + ":");
                    levelView.setVisibility(View.VISIBLE);
                    levelView.setIcon(message.displayTitles);
                    String content = message.getContent();
                    SpannableString spannableString = ChatTextFormatter.format(content);
                    // Underlines the last 13 characters of messages that carry an image URL. The
                    // content must be at least 13 characters long, or the span start would be
                    // negative.
                    if (!TextUtils.isEmpty(message.getImageUrl())) {
                        spannableString.setSpan(new UnderlineSpan(), content.length() - 13, content.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }

                    // The focus icon needs a room mode other than 2 or 3 and content exactly equal
                    // to room_focus_me. The mic icon needs content exactly equal to
                    // room_please_chat_on_mic while the current user is not on a seat. Either one
                    // reserves a 41dp end margin on the text for the icon.
                    int roomType = RoomManagerUtils.getRoomMode();
                    if (roomType != 3 && roomType != 2 && TextUtils.equals(message.getContent(), ResourceUtils.getString(R.string.room_focus_me))) {
                        focusView.setVisibility(View.VISIBLE);
                        focusView.setImageResource(R.drawable.ic_chat_simple_focus);
                        addOnClickListener(R.id.iv_item_chat_simple_focus);
                        params.setMarginEnd(ResourceUtils.dp2px(context, 41));
                    } else if (TextUtils.equals(message.getContent(), ResourceUtils.getString(R.string.room_please_chat_on_mic)) && !RoomManagerUtils.isCurrentUserOnSeat()) {
                        focusView.setVisibility(View.VISIBLE);
                        focusView.setImageResource(R.drawable.ic_chat_simple_mic);
                        addOnClickListener(R.id.iv_item_chat_simple_focus);
                        params.setMarginEnd(ResourceUtils.dp2px(context, 41));
                    }
                    contentView.setText(spannableString);
                    nickView.setCompoundDrawables(null, null, null, null);
                    // Uses the bubble cached for this id. When none is cached and the sender is an
                    // aristocrat, the default bubble is used instead.
                    ChatBubble chatBubble = StoreConfigCache.getChatBubble(message.getChatBubbleId());
                    if (chatBubble == null && AristocracyUtils.isAristocrat(message.getAristocracyLevel())) {
                        chatBubble = StoreConfigCache.createDefaultChatBubble();
                    }

                    if (chatBubble != null) {
                        paopaoCustom = true;
                        // The first four parts go to the four corner images and the fifth becomes
                        // the bubble background. A non-empty font color must be a string
                        // Color.parseColor accepts, or it throws.
                        BubbleImageBinder.bind(context, startTopImg, chatBubble.getOne());
                        BubbleImageBinder.bind(context, endTopImg, chatBubble.getTwo());
                        BubbleImageBinder.bind(context, startBottomImg, chatBubble.getThree());
                        BubbleImageBinder.bind(context, endBottomImg, chatBubble.getFour());
                        BubbleImageBinder.bind(context, bubbleLayout, chatBubble.getFiveAndroid());
                        if (!TextUtils.isEmpty(chatBubble.getFontColor())) {
                            contentView.setTextColor(Color.parseColor(chatBubble.getFontColor()));
                        }
                    }
                }
            } else {
                // System rows show the localized system label plus a colon. When the uid is 0 and
                // a nick is present, the nick is shown as is, with no colon. An invite message
                // from a nonzero uid keeps the default label.
                String nick = ResourceUtils.getString(R.string.home_system_msg) + ":";
                if (message.getUid() == 0 && !StringUtils.isEmpty(message.getNick())) {
                    nick = message.getNick();
                }
                nickView.setText(nick);
                levelView.setVisibility(View.GONE);
                Drawable chatBarrageSys = Utils.getApp().getResources().getDrawable(R.drawable.ic_chat_barrage_sys);
                // Explicit 10x12 dp bounds fix the system icon's size next to the nick.
                chatBarrageSys.setBounds(0, 0, ResourceUtils.dp2px(context, 10), ResourceUtils.dp2px(context, 12));
                RtlUtils.setCompoundDrawables(nickView, chatBarrageSys, null, null, null);

                if (message.getContent().equals(DeepLinkUtil.INVITE_CONTENT)) {
                    // Appends invite_friends and badges its last four characters, as the room-link
                    // branch does.
                    String content = message.getContent() + ResourceUtils.getString(R.string.invite_friends);
                    SpannableString spannableString = ChatTextFormatter.format(content);
                    spannableString.setSpan(new RoundedBackgroundSpan(Color.parseColor("#953fff"), Color.WHITE, 6), content.length() - 4, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    contentView.setText(spannableString);
                    contentView.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    contentView.setText(message.getContent());
                }
            }
            // Any non-null image URL, even an empty one, sends taps to onImageClick, while the
            // underline above needs a non-empty URL. Otherwise the whole content is passed to
            // onLinkClick as the link.
            if (message.getImageUrl() != null) {
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemListener.onImageClick(contentView, getAdapterPosition());
                    }
                });
            } else {
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemListener.onLinkClick(contentView, getAdapterPosition(), message.getContent());

                    }
                });
            }

            // The role comes from the current room's permission map keyed by uid. A missing room,
            // map or entry leaves 0, which hides the tag.
            int curRole = 0;
            if(RoomManagerUtils.getCurrentRoom() != null && RoomManagerUtils.getCurrentRoom().mPermissions != null && RoomManagerUtils.getCurrentRoom().mPermissions.get(message.getUid()) != null){
                curRole = RoomManagerUtils.getCurrentRoom().mPermissions.get(message.getUid());
            }

            // Roles 1 and 3 show the admin tag on a blue gradient, and roles 2 and 4 show the
            // receptionist tag on a yellow-to-orange gradient. Any other value hides the tag.
            switch (curRole){
                case 1:
                case 3:
                    permissionView.setBgGradientColor(new int[]{Color.parseColor("#05DEFF"), Color.parseColor("#05C5FF")});
                    permissionView.setText(R.string.room_tag_admin);
                    permissionView.setVisibility(View.VISIBLE);
                    break;
                case 2:
                case 4:
                    permissionView.setBgGradientColor(new int[]{Color.parseColor("#FDCB2E"), Color.parseColor("#FF8F77")});
                    permissionView.setText(R.string.room_tag_receptionist);
                    permissionView.setVisibility(View.VISIBLE);
                    break;
                default:
                    permissionView.setVisibility(View.GONE);
                    break;
            }
        }

        // Runs even when content is null, so each bound row ends with either a custom or the
        // default bubble background.
        if (!paopaoCustom) {
            bubbleLayout.setBackgroundResource(R.drawable.bubble_default);
        }
    }

}
