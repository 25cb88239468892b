/*
 * A banner that renders one BroadcastItem. It inflates its layout and decodes a looping SVGA
 * background from assets. For each broadcast type it fills the avatar, the marquee text and the go
 * icon, then slides in from the left. Taps go through handleClick, which opens the pk square, a
 * room, a web page, a user zone or the broadcast list depending on jump and broadcast type. On
 * attach the banner aligns its Y with the chat-notice container's on-screen position, and hide()
 * stops the slide and the background.
 */
package com.melnotia.maimai.module.main.broadcast;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.SizeUtils;
import com.dallevex.keke.R;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.melnotia.log.Logger;
import com.melnotia.maimai.component.ComponentLauncher;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.module.chatroom.EnterRoomHelper;
import com.melnotia.maimai.module.launch.ActivityLauncher;
import com.melnotia.maimai.net.http.broadcat.BroadcastItem;
import com.melnotia.maimai.ui.glide.ImageLoader2;
import com.melnotia.maimai.ui.widget.MarqueTextView;
import com.melnotia.maimai.ui.widget.powerful.PowerImageView;

public class RoomBroadcastView extends RelativeLayout implements BroadcastView {


    PowerImageView avatarView;

    /**
     * Child views are looked up in onFinishInflate, so they are null until it has run.
     */
    MarqueTextView contentView;

    View goIcon;

    SVGAImageView bgView;

    SVGAParser svgaParser;

    /**
     * Stays null until the asynchronous asset decode completes, and also after a decode error;
     * until then setBroadcastItem shows no background animation.
     */
    SVGAVideoEntity svgaEntity;

    public RoomBroadcastView(Context context) {
        super(context);
        initView(context,null,0);
    }



    public RoomBroadcastView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs,0);
    }

    public RoomBroadcastView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context,attrs,defStyleAttr);
    }

    /**
     * JUMP_TYPE_4 is checked first for any broadcast type. System broadcasts then branch on jump
     * type, and every other type except 2 enters a room with the jump type ignored, e.g. type 3
     * with jump 2 → jumpToRoom. Type 2 does nothing.
     */
    private void handleClick(BroadcastItem broadcastItem){
        if(JUMP_TYPE_4 == broadcastItem.getJumpType()){
            ComponentLauncher.openPkSquare(getContext());
        }else if(BROADCAST_TYPE_1 == broadcastItem.getBroadcastType()){
            if(JUMP_TYPE_1 == broadcastItem.getJumpType()){
                jumpToRoom(broadcastItem);
            }else if(JUMP_TYPE_2 == broadcastItem.getJumpType()){
                // This cast needs the view's context to be a FragmentActivity, as do jumpToRoom
                // and jumpToUser.
                ActivityLauncher.openWebView((FragmentActivity) getContext(),"",broadcastItem.getJumpUrl(),null);
            }else if(JUMP_TYPE_3 == broadcastItem.getJumpType()){
                ActivityLauncher.openUserZone(getContext(),broadcastItem.getJumpUid());
            }else{
                BroadMsgActivity.start(getContext());
            }
        }else if(broadcastItem.getBroadcastType() != BROADCAST_TYPE_2){
            jumpToRoom(broadcastItem);
        }
    }




    /**
     * Underlines the whole text, colors it white and makes it clickable, and shows the go icon to
     * mark the banner as tappable.
     */
    private void setJumpContent(BroadcastItem broadcastItem){
        SpannableString string = new SpannableString(Html.fromHtml(broadcastItem.getContent()));
        string.setSpan(new UnderlineSpan(),0,string.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        string.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(R.color.white)),0,string.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        string.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                handleClick(broadcastItem);
            }
        },0,string.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentView.setText(string);
        goIcon.setVisibility(VISIBLE);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // post() defers the reading until the container has been laid out, so getLocationOnScreen
        // returns its real position.
        if(getContext() instanceof Activity){
            View container = ((Activity)getContext()).findViewById(R.id.view_chat_notice_container);
            if(container != null){
                container.post(new Runnable() {
                    @Override
                    public void run() {
                        int []loc = new int[2];
                        container.getLocationOnScreen(loc);
                        setY(loc[1]);
                    }
                });
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Nulling the animator lets the next setBroadcastItem build and start a fresh slide.
        if(slideAnimator != null){
            slideAnimator.cancel();
            slideAnimator = null;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        avatarView = (PowerImageView) findViewById(R.id.header_image);
        contentView = (MarqueTextView) findViewById(R.id.bd_content);
        goIcon = findViewById(R.id.go_icon);
        bgView = (SVGAImageView) findViewById(R.id.svga_bc_bg);
        // The default tap opens the broadcast list until setBroadcastItem replaces this listener.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                BroadMsgActivity.start(getContext());
            }
        });
    }

    private void initView(Context context,AttributeSet attrs,int defStyleAttr){
        LayoutInflater.from(context).inflate(R.layout.layout_broadcastview,this);


        svgaParser = new SVGAParser(context);
        // Decoding is asynchronous, so the entity may arrive after the first item has already been
        // shown.
        svgaParser.decodeFromAssets("svga/room_bc.svga", new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(@NonNull SVGAVideoEntity videoItem) {
                svgaEntity = videoItem;
            }

            @Override
            public void onError(@NonNull Throwable throwable) {

            }
        });
    }

    private void jumpToRoom(BroadcastItem broadcastItem){
        EnterRoomHelper.confirmEnterRoom((FragmentActivity) getContext(),broadcastItem.getRoomId());
    }

    private void jumpToUser(BroadcastItem broadcastItem){
        ActivityLauncher.openUserZone((Context) (FragmentActivity) getContext(),broadcastItem.getJumpUid());
    }
    ObjectAnimator slideAnimator = null;

    @Override
    public void setBroadcastItem(final BroadcastItem broadcastItem) {
        Logger.tag(BroadcastHelper.TAG).info("broadcastItem: %s",broadcastItem);
        // The item is ignored, and the previous content and visibility remain as they were.
        if(broadcastItem.getBroadcastType() == BROADCAST_TYPE_2 && USER_BROADCAST_TYPE_2 == broadcastItem.getUserBroadcastType()){
            return;
        }
        setVisibility(VISIBLE);
        if(svgaEntity != null){
            // Loops until hide() stops it.
            bgView.setLoops(Integer.MAX_VALUE);
            bgView.setVideoItem(svgaEntity);
            bgView.startAnimation();
        }
        // Replaced on every item, so a tap always acts on the item shown last.
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                handleClick(broadcastItem);
            }
        });

        // A 2dp border is the default; the system-avatar branches reset it to 0.
        avatarView.setBorderWidth(ResourceUtils.dp2px(2.0F));

        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the avatar of a system broadcast do nothing.
                if(BROADCAST_TYPE_1 != broadcastItem.getBroadcastType()){
                    jumpToUser(broadcastItem);
                }
            }
        });

        // For system broadcasts, only jump types 1 and 2 get underlined, clickable text. Jump type
        // 3 gets plain text, yet a tap on the banner still opens the user zone through
        // handleClick.
        if(BROADCAST_TYPE_1 == broadcastItem.getBroadcastType()){
            if(JUMP_TYPE_1 == broadcastItem.getJumpType() || JUMP_TYPE_2 == broadcastItem.getJumpType()){
                setJumpContent(broadcastItem);
            }else{
                contentView.setText(Html.fromHtml(broadcastItem.getContent()));
                goIcon.setVisibility(INVISIBLE);
            }
            avatarView.setBorderWidth(0);
            avatarView.setImageResource(R.drawable.bd_avatar_system);

        }else if(broadcastItem.getBroadcastType() == BROADCAST_TYPE_2){
                ImageLoader2.loadWithPlaceholder(getContext(), avatarView, broadcastItem.getHeadPortrait(), R.drawable.bd_avatar_system);
                contentView.setText(Html.fromHtml(broadcastItem.getContent()));
                goIcon.setVisibility(INVISIBLE);
        }else if(broadcastItem.getBroadcastType() == BROADCAST_TYPE_3){
            ImageLoader2.loadWithPlaceholder(getContext(),avatarView,broadcastItem.getHeadPortrait(),R.drawable.ic_mine_avatar);
            setJumpContent(broadcastItem);
        }else if(broadcastItem.getBroadcastType() == BROADCAST_TYPE_4){
            ImageLoader2.loadWithPlaceholder(getContext(),avatarView,broadcastItem.getHeadPortrait(),R.drawable.ic_mine_avatar);
            setJumpContent(broadcastItem);
        }else if(broadcastItem.getBroadcastType() == BROADCAST_TYPE_5){
            ImageLoader2.loadWithPlaceholder(getContext(),avatarView,broadcastItem.getHeadPortrait(),R.drawable.ic_mine_avatar);
            setJumpContent(broadcastItem);
        }else if(broadcastItem.getBroadcastType() == BROADCAST_TYPE_6){
            ImageLoader2.loadWithPlaceholder(getContext(),avatarView,broadcastItem.getHeadPortrait(),R.drawable.ic_mine_avatar);
            setJumpContent(broadcastItem);
        }else if(broadcastItem.getBroadcastType() == BROADCAST_TYPE_7){
            ImageLoader2.loadWithPlaceholder(getContext(),avatarView,broadcastItem.getHeadPortrait(),R.drawable.ic_mine_avatar);
            setJumpContent(broadcastItem);
        } else if(broadcastItem.getJumpType() >= JUMP_TYPE_1 && broadcastItem.getJumpType() <= JUMP_TYPE_4){
            if(TextUtils.isEmpty(broadcastItem.getHeadPortrait())){
                avatarView.setBorderWidth(0);
                avatarView.setImageResource(R.drawable.bd_avatar_system);
            }else {
                ImageLoader2.loadWithPlaceholder(getContext(), avatarView, broadcastItem.getHeadPortrait(), R.drawable.ic_mine_avatar);
            }
            setJumpContent(broadcastItem);
        }else{
            avatarView.setBorderWidth(0);
            avatarView.setImageResource(R.drawable.bd_avatar_system);
            contentView.setText(Html.fromHtml(broadcastItem.getContent()));
            goIcon.setVisibility(INVISIBLE);
        }

        // The slide runs only when no animator is held, and the animator is kept after it ends.
        // Later items therefore appear without sliding until hide() or detaching clears it. Before
        // layout getWidth() is 0, so the slide starts from 0.
        if(slideAnimator == null){
            slideAnimator = ObjectAnimator.ofFloat(this,"translationX",-getWidth(),-SizeUtils.dp2px(3f));
            slideAnimator.setDuration(600);
            slideAnimator.start();
        }
    }

    @Override
    public void hide() {
        if(slideAnimator != null){
            slideAnimator.cancel();
        }
        // INVISIBLE keeps the banner's layout space.
        setVisibility(INVISIBLE);
        slideAnimator = null;
        bgView.stopAnimation(false);
    }

    @Override
    public void dismiss() {
        hide();
    }
}
