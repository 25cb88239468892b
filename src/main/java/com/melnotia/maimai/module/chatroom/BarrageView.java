/*
 * Chat-room panel that pairs a scrolling list of room chat messages with a bottom bar of voice,
 * mic, gift, game-emoji, broadcast, sound-effect, music and audio-quality buttons. Constructors
 * inflate the layout and bind views, then the host supplies a RoomInputHelper and calls
 * initChatList, which builds the adapter, wires the gift container and attaches every click and
 * touch listener last, so most methods assume both steps have happened. Every bottom-bar tap goes
 * through dispatchBottomClick to a handler that checks room permissions via RoomManagerUtils and
 * AppState, drives audio through OpenCallManager and posts events through EventMessages. Room
 * events arrive through public callbacks such as onRoomMessage that append messages or refresh
 * buttons, while a Handler runs the gift-button countdown.
 */
package com.melnotia.maimai.module.chatroom;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dallevex.keke.R;
import com.dallevex.keke.common.text.ChatTextFormatter;
import com.dallevex.keke.chatui.adapter.ChatAdapter;
import com.dallevex.keke.chatui.enity.MessageInfo;
import com.dallevex.keke.chatui.widget.MLinearLayout;
import com.dallevex.keke.chatui.widget.MRelativeLayout;
import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.event.EventMessages;
import com.melnotia.maimai.chat.RoomInputHelper;
import com.melnotia.maimai.chat.emoji.EmojiItem;
import com.melnotia.maimai.chat.emoji.EmojiRegistry;
import com.melnotia.maimai.chat.emoji.EmojiTypes;
import com.melnotia.maimai.chat.emoji.GameDialog;
import com.melnotia.maimai.chat.message.RoomMessageBus;
import com.melnotia.maimai.core.app.ActivityNavigator;
import com.melnotia.maimai.common.util.ClickUtils;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.holder.FlagEvent;
import com.melnotia.maimai.holder.RoomEvents;
import com.melnotia.maimai.holder.SwitchEvent;
import com.melnotia.maimai.module.chatroom.dialog.TotalRechargeDialog;
import com.melnotia.maimai.module.gifs.GiftEvents;
import com.melnotia.maimai.module.gifs.GiftSendManager;
import com.melnotia.maimai.module.launch.ActivityLauncher;
import com.melnotia.maimai.module.mix.MixManager;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.EGameType;
import com.melnotia.maimai.net.model.jce.GameSingleRandNotify;
import com.melnotia.maimai.net.model.jce.OnRoomSeatRsp;
import com.melnotia.maimai.net.model.jce.RoomInfo;
import com.melnotia.maimai.net.model.jce.RoomSeatInfo;
import com.melnotia.maimai.net.model.jce.RoomSeatUserNotify;
import com.melnotia.maimai.net.model.jce.RoomUserInfo;
import com.melnotia.maimai.net.model.room.RoomConfig;
import com.melnotia.maimai.oversea.ui.media.ImageViewActivity;
import com.melnotia.maimai.ui.DialogBuilder;
import com.melnotia.maimai.ui.sheet.ActionSheet;
import com.melnotia.maimai.ui.widget.ListenEditText;
import com.melnotia.maimai.ui.widget.powerful.PowerImageView;
import com.melnotia.maimai.ui.widget.powerful.PowerLinearLayout;
import com.melnotia.maimai.utils.CacheUtils;
import com.melnotia.maimai.utils.DeepLinkUtil;
import com.melnotia.maimai.utils.SpUtils;
import com.melnotia.maimai.utils.StringUtils;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.music.MusicSupport;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;
import com.melnotia.maimai.utils.roomManager.RoomPermissions;
import com.melnotia.maimai.utils.roomManager.pojo.EPermissionPlayMix;

import io.agora.openacall.OpenCallManager;
import io.agora.openacall.SoundEffectManager;
import io.agora.openacall.model.SoundEffectInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BarrageView extends LinearLayout implements View.OnKeyListener, ListenEditText.PasteListener {
    private static final String TAG = "BarrageView";

    /**
     * Message codes for the countdown handler: a tick updates the visible number, hide removes the
     * gift container and clears the queue, restart resets or starts the sequence.
     */
    static final int MSG_COUNTDOWN_TICK = 1001;
    static final int MSG_COUNTDOWN_HIDE = 1002;
    static final int MSG_COUNTDOWN_RESTART = 1003;

    private RecyclerView chatList;

    private PowerLinearLayout bottomLayout;
    private View moreLayout;
    private ImageView voiceButton;
    private View micLayout;
    private ImageView micIcon;
    private View expressionButton;
    private View giftButton;
    private View teamButton;
    private View soundButton;
    private View musicButton;
    private ImageView giftClickImage;
    private TextView giftClickTime;
    private View higherAudioButton;
    private ImageView soundQualityIcon;
    private TextView higherAudioText;
    private PowerImageView soundIcon;
    private TextView chatButton;
    private MRelativeLayout contentLayout;
    private ChatAdapter chatAdapter;
    private LinearLayoutManager layoutManager;
    private View firstRechargeView;

    private RoomConfig roomConfig;
    private View giftContainer;

    private RoomInputHelper roomInputHelper;
    private BarrageScrollHelper barrageScroller;

    /**
     * Set to SystemClock.elapsedRealtime() whenever an emoji is sent or a single-rand notify
     * arrives; elapsedRealtime keeps counting through sleep and is unaffected by wall-clock
     * changes. Package-private so other code in the package can read it.
     */
    long lastGiftTimestamp = 0;
    /**
     * Set together with lastGiftTimestamp: EmojiTypes.NONE when the emoji's gameType is 0,
     * otherwise the sum EmojiTypes.BASE + EmojiTypes.EXTRA.
     */
    int giftPlayType = 0;

    /**
     * Starting value for each countdown; startCountdown, hideCountdown and the restart message all
     * reset countdown back to it.
     */
    int defaultCountdown = 30;
    private int countdown = defaultCountdown;
    /**
     * Created with the no-argument Handler constructor, so it runs on the Looper of the thread
     * that builds the view; all countdown state is read and written from that thread only. The
     * catch logs any exception, for example when giftContainer is still null before initChatList,
     * instead of letting it escape the message loop.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // Worked example: after a restart countdown is 30, so the ticks show 30, 29, ... 0
                // at 333 ms intervals; the 32nd tick sees -1 and sends hide, about 31 × 333 =
                // 10323 ms after the restart.
                if (msg.what == MSG_COUNTDOWN_TICK) {
                    if (countdown < 0) {
                        handler.removeMessages(MSG_COUNTDOWN_HIDE);
                        handler.sendEmptyMessage(MSG_COUNTDOWN_HIDE);
                    } else {
                        giftClickTime.setText(countdown + "");
                        // Removing pending ticks before rescheduling keeps exactly one tick in the
                        // queue, so repeated restarts never speed up the count.
                        handler.removeMessages(MSG_COUNTDOWN_TICK);
                        handler.sendEmptyMessageDelayed(MSG_COUNTDOWN_TICK, 333);
                    }
                    // Decremented after the branch, so the value shown is the one before the
                    // decrement and the hide branch also leaves countdown below zero until the
                    // next reset.
                    countdown--;
                } else if (msg.what == MSG_COUNTDOWN_HIDE) {
                    giftContainer.setVisibility(View.GONE);
                    // Clears every pending message on this handler, which also stops any tick
                    // scheduled in the same pass.
                    handler.removeCallbacksAndMessages(null);
                } else if (msg.what == MSG_COUNTDOWN_RESTART) {
                    // If the container is already showing, only the number is reset and a pending
                    // hide is cancelled; otherwise the scale-in animation makes it visible first.
                    // Either way a tick is sent at once so the number updates without waiting 333
                    // ms.
                    if (giftContainer.getVisibility() == View.VISIBLE) {
                        countdown = defaultCountdown;
                        handler.removeMessages(MSG_COUNTDOWN_HIDE);
                    } else {
                        playGiftClickAnimation();
                    }
                    handler.removeMessages(MSG_COUNTDOWN_TICK);
                    handler.sendEmptyMessage(MSG_COUNTDOWN_TICK);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.tag(TAG).error(e.getMessage());
            }
        }
    };


    public BarrageView(Context context) {
        super(context);
        inflateView(context, null);
    }


    /**
     * Music is reached through three gates in order: the user must be allowed to play mix in the
     * current room, the room's play-mix permission must be EPermission_Play_Mix_CanPlay (otherwise
     * EnterRoomHelper shows the matching tip), and then devices where MusicSupport.isSupported()
     * is true get the tip dialog before the mix page while others go straight to it.
     */
    private void onMusicClick() {
        hideMoreLayout();
        if (!RoomPermissions.canPlayMix(RoomManagerUtils.getCurrentRoom(), UserInfoHelper.getUid2())) {
            ToastUtils.showToast(R.string.permission_denied);
            return;
        }
        EPermissionPlayMix permissionPlayMix = RoomPermissions.getPlayMixPermission(RoomManagerUtils.getCurrentRoom());
        if (permissionPlayMix != EPermissionPlayMix.EPermission_Play_Mix_CanPlay) {
            EnterRoomHelper.showPlayMixPermissionTip(permissionPlayMix, (FragmentActivity) getContext());
            return;
        }
        if (MusicSupport.isSupported()) {
            showMusicTip();
        } else {
            openMixPermissionPage();
        }
    }


    /**
     * The sound-effect button is shown only when the voice feature is on and the user is either
     * the room owner or on a seat. The bar then gets a solid background with 18 dp rounded top
     * corners, and FlagEvent(true) announces the expanded state; hideMoreLayout reverses all
     * three.
     */
    private void showBottomLayout() {
        // 显示变声图标
        if (!CacheUtils.isVoiceFeatureOn() || (!RoomManagerUtils.isCurrentRoomOwner() && !RoomManagerUtils.isCurrentUserOnSeat())) {
            soundButton.setVisibility(View.GONE);
        } else {
            soundButton.setVisibility(View.VISIBLE);
        }

        moreLayout.setVisibility(View.VISIBLE);

        bottomLayout.setBackgroundColor(Color.parseColor("#2F2B44"));
        bottomLayout.setRoundRadius(new int[]{ResourceUtils.dp2px(getContext(), 18), ResourceUtils.dp2px(getContext(), 18), 0, 0});
        FlagEvent.post(true);
    }


    /**
     * Requires setRoomInputHelper to have been called; hides the input and collapses the whole
     * bottom layout.
     */
    private void hideRoomInput() {
        roomInputHelper.hideInput();
        bottomLayout.setVisibility(GONE);
    }

    private void onSoundEffectClick() {
        EventMessages.post(new RoomEvents.SoundEffectEvent());
    }

    /**
     * Returns early once the activity is finishing or destroyed, so no animation is started on a
     * dead window. The 200 ms scale from half size around the centre keeps its end state via
     * setFillAfter, and its end callback starts the endless rotation of the gift image.
     */
    private void playGiftClickAnimation() {
        if (isActivityGone()) return;
        Logger.tag(TAG).d("playing gift click anim");
        giftContainer.setVisibility(View.VISIBLE);
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setDuration(200);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(scaleAnimation);
        giftContainer.startAnimation(set);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                playGiftBackgroundAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * One full turn every 2000 ms at constant speed, restarting forever; it runs until the view's
     * animation is replaced or cleared, and is skipped when the image view was not found in the
     * layout.
     */
    private void playGiftBackgroundAnimation() {
        if (isActivityGone()) return;
        Logger.tag(TAG).d("playing gift bg anim");
        if (giftClickImage != null) {
            RotateAnimation rotateAnimation = new RotateAnimation(
                    0, 360,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f
            );
            rotateAnimation.setFillAfter(true);
            rotateAnimation.setDuration(2000);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setRepeatMode(Animation.RESTART);
            giftClickImage.startAnimation(rotateAnimation);
        }
    }

    /**
     * The first tap while the more layout is hidden only expands the bar and refreshes its
     * buttons; once expanded, taps toggle playback audio: a current voice of 0 opens audio at 100,
     * any other value closes it, and the icon is refreshed from the new state.
     */
    private void toggleVoice() {
        if (moreLayout.getVisibility() == View.VISIBLE) {
            if (OpenCallManager.getInstance().getCurrentVoice() == 0) {
                OpenCallManager.getInstance().openAudio(100);
            } else {
                OpenCallManager.getInstance().closeAudio();
            }
            updateVoiceIcon();
        } else {
            showBottomLayout();
            updateBottomButtons();
        }
    }

    /**
     * Enforces a 5000 ms gap since AppState.lastBroadcastTime: with the last broadcast at time t,
     * a tap at t + 3000 shows a toast and stops, a tap at t + 6000 posts OpenBroadcastEvent. This
     * method reads the timestamp but does not update it.
     */
    private void onBroadcastClick() {
        if (System.currentTimeMillis() - AppState.lastBroadcastTime < 5000L) {
            ToastUtils.showToast(R.string.something_is_wrong_please_contact);
            return;
        }
        String.format(Locale.CHINESE, "%d", AppState.currentRoomId);
        EventMessages.post(new RoomEvents.OpenBroadcastEvent());
    }

    /**
     * Marks the current user as the gift target in RoomPermissions before posting the single-user
     * gift event with a fresh RoomUserInfo and true.
     */
    private void onGiftClick() {
        RoomPermissions.setGiftTarget(RoomManagerUtils.getCurrentRoom(), UserInfoHelper.getUid2());
        EventMessages.post(new GiftEvents.SingleUserEvent(new RoomUserInfo(), true));
    }

    /**
     * Sets AppState.mixPageOpened and posts MixRequestEvent before launching the mix audio screen
     * with the current room's cover URL; assumes the context is a FragmentActivity and a current
     * room exists.
     */
    private void openMixPermissionPage() {
        AppState.mixPageOpened = true;
        EventMessages.post(new ChatRoomEvents.MixRequestEvent());
        ActivityLauncher.openMixAudio((FragmentActivity) getContext(),
                null, RoomManagerUtils.getCurrentRoom().sCoverUrl);
    }

    /**
     * Uses a counter kept in shared preferences: calls one and two show a non-cancelable dialog
     * whose button opens the mix page, call three onwards opens it directly. The counter is only
     * written while it is at most 10, so the stored value stops at 10 and every later read gives
     * 11 without saving.
     */
    private void showMusicTip() {
        int count = SpUtils.getInt(Utils.getApp(), "CacheKey_MeiZuMusicTip", 0);
        count += 1;
        if (count <= 2) {
            if (getContext() != null) {
                String message = ResourceUtils.getString(R.string.room_if_song_cannot_be_play_so_cut);
                DialogBuilder.create((FragmentActivity) getContext())
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(ResourceUtils.getString(R.string.i_know), new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openMixPermissionPage();
                            }
                        }).show();
            }
        } else {
            openMixPermissionPage();
        }
        if (count <= 10) {
            SpUtils.putInt(Utils.getApp(), "CacheKey_MeiZuMusicTip", count);
        }
    }

    /**
     * Counterpart of hideRoomInput; also requires roomInputHelper to be set.
     */
    private void showRoomInput() {
        roomInputHelper.show();
        bottomLayout.setVisibility(VISIBLE);
    }

    /**
     * Collapses the expanded bar first, then leaves the quality choice to whoever handles
     * OpenAudioQualityEvent.
     */
    private void onHigherAudioClick() {
        hideMoreLayout();
        EventMessages.post(new RoomUiEvents.OpenAudioQualityEvent());
    }


    /**
     * Callbacks from ChatAdapter rows; position checks guard against stale indices after the list
     * has changed.
     */
    private ChatAdapter.ChatItemListener chatItemListener = new ChatAdapter.ChatItemListener() {
        @Override
        public void onLinkClick(View view, int position, String content) {
            // Only links starting with DeepLinkUtil.ROOM_PREFIX are handled; for ROOM_PREFIX
            // followed by 12345 the id is "12345", compared as text with the current room id. A
            // different room asks for confirmation, the same room shows a toast.
            if (content.startsWith(DeepLinkUtil.ROOM_PREFIX)) {
                final String roomId = content.substring(DeepLinkUtil.ROOM_PREFIX.length(), content.length());
                if (!roomId.equals(RoomManagerUtils.getRoomId() + "")) {
                    DialogBuilder.create((FragmentActivity) getContext())
                            .setMessage(ResourceUtils.getString(R.string.broad_leave_room))
                            .setNegativeButton(ResourceUtils.getString(R.string.cancel), (OnClickListener) null)
                            .setPositiveButton(ResourceUtils.getString(R.string.enter), new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The id is trimmed and parsed with Long.valueOf on confirm;
                                    // text that is not a number raises NumberFormatException,
                                    // which is logged and no join event is posted.
                                    if (StringUtils.isNotEmpty(roomId.trim())) {
                                        try {
                                            EventMessages.post(new ChatRoomEvents.JoinRoomEvent(Long.valueOf(roomId.trim())));
                                        } catch (NumberFormatException e) {
                                            Logger.tag(TAG).error(e.getMessage());
                                        }
                                    }
                                }
                            }).show();
                } else ToastUtils.showToast(R.string.already_in_room);
            }
        }

        @Override
        public void onImageClick(View view, int position) {
            // Opens the full-screen image viewer with the row's image URL under the "imgUrl"
            // extra; the fade transition is applied only when the context is an Activity.
            if (position < chatAdapter.getItemCount() && position >= 0) {
                Intent intent = new Intent(getContext(), ImageViewActivity.class);
                intent.putExtra("imgUrl", ((MessageInfo) chatAdapter.getItem(position)).getImageUrl());
                getContext().startActivity(intent);
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }
        }

        @Override
        public void onContentLongClick(View view, int position) {
            // The copy sheet appears only for rows that exist and have non-empty content; the
            // copied text is passed through ChatTextFormatter first, matching how pasted text is
            // formatted in onPaste.
            if (position < chatAdapter.getItemCount() && position >= 0) {
                if (chatAdapter.getItem(position) == null) {
                    return;
                }
                final String content = ((MessageInfo) chatAdapter.getItem(position)).getContent();
                if (!TextUtils.isEmpty(content)) {
                    ActionSheet.show((Activity) getContext(), ResourceUtils.getString(R.string.copy), new ActionSheet.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            ActivityNavigator.copyToClipboard(ChatTextFormatter.format(content));
                        }
                    });
                }
            }
        }
    };

    /**
     * Called at the end of initChatList because the scroll helper needs chatAdapter and
     * newMessageView; until it runs barrageScroller is null and addMessage drops messages.
     */
    private void setupListeners() {
        barrageScroller = new BarrageScrollHelper(chatList, chatAdapter, newMessageView);
        chatAdapter.setChatItemListener(chatItemListener);
        contentLayout.setDispatchTouchEventListener(new MRelativeLayout.DispatchTouchEventListener() {
            @Override
            public void dispatchTouchEvent(MotionEvent ev) {
                // Only ACTION_UP is examined, so a tap is evaluated once when the finger lifts;
                // handleTouch returns false here, so the rest always runs.
                if (ev.getAction() == MotionEvent.ACTION_UP) {
                    if (handleTouch(ev)) return;
                    // While the room input is showing, a tap on the list keeps the bar visible,
                    // collapses the more layout and re-shows the input.
                    if (isRoomInputShowing()) {
                        bottomLayout.setVisibility(View.VISIBLE);
                        hideMoreLayout();
                        showRoomInput();
                    }
                    // Collapses the expanded bar only when the tap lands above its top edge on
                    // screen: with the bar's top at y 1600, a tap at raw y 1200 hides it and a tap
                    // at 1700 does not.
                    if (moreLayout.getVisibility() == View.VISIBLE) {
                        float y = ev.getRawY();
                        int[] coords = new int[2];
                        bottomLayout.getLocationOnScreen(coords);
                        if (y < coords[1]) hideMoreLayout();
                    }
                }
            }
        });

        voiceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchBottomClick(ChatBottomClick.voice);
            }
        });

        micLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchBottomClick(ChatBottomClick.mic);
            }
        });
        // The mic button starts hidden; updateMicButton shows it once the room state is 1 or 2.
        micLayout.setVisibility(View.GONE);
        expressionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchBottomClick(ChatBottomClick.expression);
            }
        });

        giftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchBottomClick(ChatBottomClick.gift);
            }
        });
        teamButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchBottomClick(ChatBottomClick.brocaste);
            }
        });
        soundButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchBottomClick(ChatBottomClick.sound);
            }
        });
        chatButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchBottomClick(ChatBottomClick.chat);
            }
        });
        musicButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchBottomClick(ChatBottomClick.music);
            }
        });
        higherAudioButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchBottomClick(ChatBottomClick.higherAudio);
            }
        });
        firstRechargeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The recharge dialog needs both a FragmentActivity and a room config set through
                // setFirstRecharge; showAllowingStateLoss lets it open even after the activity's
                // state has been saved.
                if (getContext() instanceof FragmentActivity && roomConfig != null) {
                    FragmentActivity activity = (FragmentActivity) getContext();
                    TotalRechargeDialog.Companion.newInstance().showAllowingStateLoss(activity.getSupportFragmentManager(), TotalRechargeDialog.class.getSimpleName());
                }
            }
        });
    }

    /**
     * Picks the muted icon when the current voice is 0 and the normal icon otherwise, matching the
     * test toggleVoice uses.
     */
    private void updateVoiceIcon() {
        if (OpenCallManager.getInstance().getCurrentVoice() == 0) {
            voiceButton.setImageResource(R.drawable.ic_chat_room_voice_none);
        } else {
            voiceButton.setImageResource(R.drawable.ic_chat_room_voice);
        }
    }


    /**
     * Runs from every constructor right after inflation; any id missing from the layout leaves its
     * field null, which later methods such as playGiftBackgroundAnimation and showGiftButton check
     * for.
     */
    private void bindViews() {
        chatList = (RecyclerView) findViewById(R.id.barrage_chat_list);
        bottomLayout = (PowerLinearLayout) findViewById(R.id.chat_room_bottom_layout_ll);
        moreLayout = findViewById(R.id.emotion_more_ll);
        voiceButton = (ImageView) findViewById(R.id.emotion_voice);
        micLayout = findViewById(R.id.emotion_mic_layout);
        micIcon = (ImageView) findViewById(R.id.emotion_mic);
        expressionButton = findViewById(R.id.emotion_expression);
        giftButton = findViewById(R.id.emotion_gift);
        teamButton = findViewById(R.id.emotion_team);
        soundButton = findViewById(R.id.emotion_sound);
        giftClickImage = (ImageView) findViewById(R.id.chat_gift_click);
        giftClickTime = (TextView) findViewById(R.id.chat_gift_click_time);
        musicButton = findViewById(R.id.emotion_music);
        contentLayout = (MRelativeLayout) findViewById(R.id.chat_list_content);
        soundIcon = (PowerImageView) findViewById(R.id.emotion_sound_iv);
        chatButton = (TextView) findViewById(R.id.emotion_chat);
        newMessageView = findViewById(R.id.ll_barrage_newmessage);
        firstRechargeView = findViewById(R.id.iv_bottom_first_recharge);
        higherAudioButton = findViewById(R.id.emotion_higher);
        soundQualityIcon = (ImageView) findViewById(R.id.sound_q);
        higherAudioText = (TextView) findViewById(R.id.emotion_higher_tv);
    }

    /**
     * Assumes the view's context is a FragmentActivity. isDestroyed exists only from API 17
     * (JELLY_BEAN_MR1), so older releases check isFinishing alone.
     */
    private boolean isActivityGone() {
        FragmentActivity activity = (FragmentActivity) getContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return activity.isDestroyed() || activity.isFinishing();
        } else {
            return activity.isFinishing();
        }
    }

    /**
     * Room mic state drives the branch: 0 means the user has no mic yet and only a toast is shown;
     * 1 switches to state 2, closes voice and passes whether mix is off; 2 reopens voice unless
     * the user is silenced, the seat's eMIC is 1, or there is no seat and the user is not owner.
     * LocalAudioMicClickedEvent is posted only when no branch returned early.
     */
    private void onMicClick() {
        int micState = RoomManagerUtils.getRoomState(AppState.currentRoomId).getState();
        if (micState == 0) {
            ToastUtils.showToast(R.string.room_take_the_mic_first);
        } else if (micState == 1) {
            AppState.micEnabled = false;
            RoomManagerUtils.setRoomState(AppState.currentRoomId, 2);
            updateMicButton();
            // The flag handed to closeVoice is true exactly when MixManager reports mix disabled.
            OpenCallManager.getInstance().closeVoice(!MixManager.getInstance().isMixEnabled());
        } else if (micState == 2) {
            if (AppState.userInfo.get().isSilent()) {
                ToastUtils.showToast(R.string.you_are_silented_to_use_this);
                return;
            }
            RoomSeatInfo seatInfo = RoomManagerUtils.getSeatInfoOfUser(UserInfoHelper.getUid2());
            if (seatInfo != null && seatInfo.eMIC == 1) {
                ToastUtils.showToast(R.string.permission_denied);
                return;
            }
            // A user with no seat who is not the owner has voice closed again as well as being
            // told to take the mic first.
            if (seatInfo == null && !RoomManagerUtils.isCurrentRoomOwner()) {
                ToastUtils.showToast(R.string.room_take_the_mic_first);
                OpenCallManager.getInstance().closeVoice();
                return;
            }
            AppState.micEnabled = true;
            OpenCallManager.getInstance().openVoice();
            RoomManagerUtils.setRoomState(AppState.currentRoomId, 1);
            updateMicButton();
        }
        EventMessages.post(new ChatRoomEvents.LocalAudioMicClickedEvent());
    }

    /**
     * An active effect (non-zero) with the voice feature on shows that effect's drawable ringed by
     * a 2 dp border; any other case restores the default icon with no border.
     */
    public void updateSoundEffectIcon() {
        if (soundIcon == null)
            return;
        SoundEffectInfo info = SoundEffectManager.get().getEffectInfo();
        if (info.getSoundEffect() != 0 && CacheUtils.isVoiceFeatureOn()) {
            soundIcon.setImageResource(info.getSoundDrawable());
            soundIcon.setBorderWidth(ResourceUtils.dp2px(getContext(), 2));
            soundIcon.setBorderColor(Color.parseColor("#53F9FE"));
        } else {
            soundIcon.setImageResource(R.drawable.ic_chat_room_sound);
            soundIcon.setBorderWidth(0);
            soundIcon.setBorderColor(getResources().getColor(R.color.transparent));
        }
    }

    /**
     * Identifiers for bottom-bar actions handled by dispatchBottomClick; values with no case
     * there, such as add, do nothing.
     */
    public enum ChatBottomClick {
        voice,
        mic,
        gift,
        expression,
        game,
        music,
        brocaste,
        sound,
        soundImg,
        add,
        chat,
        higherAudio
    }

    /**
     * 处理底部栏按钮的点击
     */
    private void dispatchBottomClick(ChatBottomClick type) {
        // expression and game both open the game dialog, with type 0 and 1 respectively; only
        // expression collapses the more layout first. sound and soundImg share one handler.
        switch (type) {
            case voice:
                toggleVoice();
                break;
            case mic:
                onMicClick();
                break;
            case music:
                onMusicClick();
                break;
            case expression:
                hideMoreLayout();
                openGame(0);
                break;
            case game:
                openGame(1);
                break;
            case brocaste:
                onBroadcastClick();
                break;
            case sound:
            case soundImg:
                onSoundEffectClick();
                break;
            case chat:
                // Silenced users cannot open the text input.
                if (AppState.userInfo.get().isSilent()) {
                    ToastUtils.showToast(R.string.you_are_silented_to_use_this);
                    return;
                }
                roomInputHelper.show();
                break;
            case gift:
                onGiftClick();
                break;
            case higherAudio:
                onHigherAudioClick();
                break;
        }
    }

    public BarrageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateView(context, attrs);
    }

    /**
     * Silenced users are refused first; the dialog then opens for a user with a seat, the owner,
     * or anyone EnterRoomHelper reports as on seat, and everyone else gets the take-the-mic toast.
     */
    private void openGame(int type) {
        if (AppState.userInfo.get().isSilent()) {
            ToastUtils.showToast(R.string.you_are_silented_to_use_this);
            return;
        }
        if (RoomManagerUtils.getSeatInfoOfUser(UserInfoHelper.getUid2()) != null || RoomManagerUtils.isCurrentOwnerUid(UserInfoHelper.getUid2())) {
            showGameDialog(type);
        } else if (EnterRoomHelper.isSelfOnSeat()) {
            showGameDialog(type);
        } else {
            ToastUtils.showToast(R.string.room_take_the_mic_first);
        }

    }

    /**
     * Returns false so key events are never consumed here and reach the next handler.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onPaste(Object text) {
        // Only the first clip item is used, and nothing changes when the clip, its text or the
        // input field is absent.
        ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData data = cm.getPrimaryClip();
        if (data == null) {
            return;
        }
        ClipData.Item item = data.getItemAt(0);
        if (item == null || item.getText() == null) {
            return;
        }
        if (roomInputHelper == null || roomInputHelper.getEditText() == null) {
            return;
        }
        // The clip text is spliced in at the selection start and the whole field is reformatted:
        // with "ab", cursor 1 and clip "XY", the field becomes the formatted "aXYb" and the cursor
        // is placed at 1 + 2 = 3.
        int cursor = roomInputHelper.getEditText().getSelectionStart();
        StringBuilder stringBuilder = new StringBuilder(roomInputHelper.getEditText().getText().toString());
        stringBuilder.insert(cursor, item.getText());
        roomInputHelper.getEditText().setText(ChatTextFormatter.format(stringBuilder.toString()));
        roomInputHelper.getEditText().setSelection(cursor + item.getText().length());
    }

    public BarrageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateView(context, attrs);
    }


    /**
     * Bound in bindViews and handed to BarrageScrollHelper in setupListeners as its new-message
     * view.
     */
    private View newMessageView;

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * The config is stored even when the view is missing; visibility follows isCumulateRecharge
     * only when both the view and the config are non-null, so a null config leaves the button as
     * it was.
     */
    public void setFirstRecharge(RoomConfig roomConfig) {
        this.roomConfig = roomConfig;
        if (firstRechargeView != null && this.roomConfig != null) {
            if (this.roomConfig.isCumulateRecharge()) {
                firstRechargeView.setVisibility(View.VISIBLE);
            } else {
                firstRechargeView.setVisibility(View.GONE);
            }
        }
    }

    public void setRoomInputHelper(RoomInputHelper roomInputHelper) {
        this.roomInputHelper = roomInputHelper;
    }

    /**
     * The selected emoji is forwarded to onEmojiSent; the dialog is shown only when the context is
     * a FragmentActivity.
     */
    private void showGameDialog(int type) {
        GameDialog gameDialog = GameDialog.create(type);
        gameDialog.setListener(new GameDialog.GameDialogListener() {
            @Override
            public void onItemSelected(EmojiItem item) {
                onEmojiSent(item);
            }
        });
        if (getContext() instanceof FragmentActivity) {
            gameDialog.show((FragmentActivity) getContext());
        }
    }

    /**
     * Keeps only messages with type 4112 and uid 0, replacing the adapter's data with that new
     * list; every other message is removed from the view.
     */
    public void filterMessages() {
        if (chatAdapter == null) {
            return;
        }
        List<MessageInfo> messageInfoList = new ArrayList<>();
        for (MessageInfo msg : chatAdapter.getData()) {
            if (msg.getType() == 4112 && msg.getUid() == 0) {
                messageInfoList.add(msg);
            }
        }
        chatAdapter.setNewData(messageInfoList);
    }

    /**
     * Cancels ticks, hides and restarts without hiding the gift container, unlike hideCountdown.
     */
    public void cancelCountdown() {
        handler.removeCallbacksAndMessages(null);
    }

    public void hideMoreLayout() {
        moreLayout.setVisibility(View.GONE);

        bottomLayout.setBackgroundColor(ResourceUtils.getColor(R.color.transparent));
        bottomLayout.setRoundRadius(new int[]{0, 0, 0, 0});
        FlagEvent.post(false);
    }

    /**
     * Must run after setRoomInputHelper and before any listener-driven call; it wires the adapter
     * and layout manager, the row-child click handler, the gift container and finally
     * setupListeners.
     */
    public void initChatList() {
        bottomLayout.setVisibility(View.VISIBLE);
        chatAdapter = new ChatAdapter();
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        chatList.setLayoutManager(layoutManager);
        chatAdapter.bindToRecyclerView(chatList);
        chatAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Both actions hang off the same child view and are told apart by comparing the
                // row text with localized strings, so they depend on those resources matching the
                // message content exactly.
                if (view.getId() == R.id.iv_item_chat_simple_focus) {
                    MessageInfo info = chatAdapter.getItem(position);
                    if (info == null) return;
                    if (TextUtils.equals(info.getContent(), ResourceUtils.getString(R.string.room_focus_me))) {
                        EnterRoomHelper.updateUserRelation(info.getUid(), true);
                    } else if (TextUtils.equals(info.getContent(), ResourceUtils.getString(R.string.room_please_chat_on_mic))) {
                        // Already-seated users get a toast and the row is rebound so its view
                        // reflects the current state.
                        if (RoomManagerUtils.isCurrentUserOnSeat()) {
                            ToastUtils.showToast(R.string.room_alread_on_mic);
                            chatAdapter.notifyItemChanged(position);
                            return;
                        }
                        // A current room with 8 or more seated users is treated as full and no
                        // request is sent.
                        if (RoomManagerUtils.getCurrentRoom().mSeatUserInfos != null && RoomManagerUtils.getCurrentRoom().mSeatUserInfos.size() >= 8) {
                            ToastUtils.showToast(R.string.room_please_wait_is_full);
                            return;
                        }
                        // Requests the first empty seat reported by RoomManagerUtils; on success
                        // SwitchEvent(true) is posted, and on failure the exception message is
                        // toasted unless showServerMsg reports it was already shown.
                        MaiMaiAgent.roomSeatMemberUpdate(UserInfoHelper.getUid2(), RoomManagerUtils.getRoomId(), RoomManagerUtils.findEmptySeat(), 1)
                                .subscribe(new HttpObserver<HttpResponse<OnRoomSeatRsp>>() {
                                    @Override
                                    protected void onFailure(BaseException e) {
                                        if (!e.showServerMsg()) ToastUtils.showToast(e.getMessage());
                                    }

                                    @Override
                                    protected void onSuccess(HttpResponse<OnRoomSeatRsp> response) {
                                        Logger.tag("MaiMaiAgent").info("/room/seat/member/update %s", response);
                                        SwitchEvent.post(true);
                                    }
                                });
                    }
                }
            }
        });

        updateVoiceIcon();
        giftContainer = findViewById(R.id.chat_gift_container);
        giftContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps within 200 ms of the previous one are ignored, so a double tap triggers one
                // resend of the pending gift.
                if (ClickUtils.isFastClick(v, 200)) {
                    return;
                }
                GiftSendManager.getInstance().resendPending();
            }
        });
        showGiftButton();
        setupListeners();
    }

    /**
     * Also refreshes the sound-effect icon, so both update together whenever the gift button is
     * shown.
     */
    public void showGiftButton() {
        if (giftButton == null) return;
        // 显示礼物按钮
        updateSoundEffectIcon();
        giftButton.setVisibility(View.VISIBLE);
    }

    /**
     * Hook consulted on every ACTION_UP in the content touch listener; returning true would skip
     * the rest of that handling.
     */
    public boolean handleTouch(MotionEvent ev) {
        return false;
    }

    /**
     * Resets the count and sends the hide message at once, which clears every pending countdown
     * message.
     */
    public void hideCountdown() {
        countdown = defaultCountdown;
        handler.removeMessages(MSG_COUNTDOWN_HIDE);
        handler.sendEmptyMessage(MSG_COUNTDOWN_HIDE);
    }

    public boolean isMoreLayoutShowing() {
        return moreLayout.getVisibility() == VISIBLE;
    }

    /**
     * Requires roomInputHelper to be set.
     */
    public boolean isRoomInputShowing() {
        return this.roomInputHelper.isShowing();
    }

    public void notifyDataChanged() {
        if (chatAdapter != null) {
            chatAdapter.notifyDataSetChanged();
        }
    }


    private void onEmojiSent(EmojiItem item) {
        // The timestamp and play type are recorded even when there is no audio channel, in which
        // case the request is not sent.
        lastGiftTimestamp = SystemClock.elapsedRealtime();
        giftPlayType = item.gameType == 0 ? EmojiTypes.NONE : EmojiTypes.BASE + EmojiTypes.EXTRA;
        if (TextUtils.isEmpty(OpenCallManager.getInstance().getCurrentAgoraChannel())) {
            return;
        }
        // Sends a single-rand request carrying the room id, the emoji's game type converted to
        // EGameType, and its emoji id.
        GiftSendManager.getInstance().requestSingleRand(new GiftEvents.SingleRandRequest(RoomManagerUtils.getRoomId(),
                EGameType.convert(item.gameType), item.emojiId));
    }


    /**
     * The team button is visible only in an open room that is not a game-communication room, and
     * only to a host, admin, seated user or receptionist. The audio-quality button uses the same
     * role check regardless of room type; quality 10 picks the HQ label and icon, 1 the data-saver
     * pair, and anything else the standard pair.
     */
    public void updateBottomButtons() {
        if (RoomManagerUtils.isCurrentRoomGameCommunication()) {
            teamButton.setVisibility(View.GONE);
        } else if (RoomManagerUtils.isCurrentRoomOpen()) {
            if (!RoomPermissions.isHostOrAdmin(RoomManagerUtils.getCurrentRoom()) && !RoomManagerUtils.isUserOnSeat(RoomManagerUtils.getCurrentRoom()) && !RoomPermissions.isReceptionistUid(RoomManagerUtils.getCurrentRoom(), UserInfoHelper.getUid2())) {
                teamButton.setVisibility(View.GONE);
            } else {
                teamButton.setVisibility(View.VISIBLE);
            }
        } else {
            teamButton.setVisibility(View.GONE);
        }
        if (!RoomPermissions.isHostOrAdmin(RoomManagerUtils.getCurrentRoom()) && !RoomManagerUtils.isUserOnSeat(RoomManagerUtils.getCurrentRoom()) && !RoomPermissions.isReceptionistUid(RoomManagerUtils.getCurrentRoom(), UserInfoHelper.getUid2())) {
            higherAudioButton.setVisibility(View.GONE);
        } else {
            higherAudioButton.setVisibility(View.VISIBLE);
            if (RoomPermissions.getRoomSoundQuality(RoomManagerUtils.getCurrentRoom()) == 10) {
                higherAudioText.setText(R.string.room_bottom_hq);
                soundQualityIcon.setImageResource(R.drawable.hq);
            } else if (RoomPermissions.getRoomSoundQuality(RoomManagerUtils.getCurrentRoom()) == 1) {
                higherAudioText.setText(R.string.room_bottom_Data_Saver);
                soundQualityIcon.setImageResource(R.drawable.diliuliang);
            } else {
                higherAudioText.setText(R.string.room_bottom_Standard);
                soundQualityIcon.setImageResource(R.drawable.biaozhuan);
            }
        }
    }

    public void updateMicButton() {
        // States outside 0, 1 and 2 leave the mic and expression buttons unchanged.
        if (RoomManagerUtils.getRoomState(AppState.currentRoomId).getState() == 0) {
            micLayout.setVisibility(GONE);
            expressionButton.setVisibility(GONE);
        } else if (RoomManagerUtils.getRoomState(AppState.currentRoomId).getState() == 1) {
            RoomSeatInfo seatInfo = RoomManagerUtils.getSeatInfoOfUser(UserInfoHelper.getUid2());
            // The open icon needs all three: the user is not silenced, AppState.micEnabled is set,
            // and the seat has no eMIC value of 1 (or there is no seat info).
            if (!AppState.userInfo.get().isSilent() && AppState.micEnabled && (seatInfo == null || seatInfo.eMIC != 1)) {
                micIcon.setImageResource(R.drawable.ic_chat_room_mic_open);
            } else {
                micIcon.setImageResource(R.drawable.ic_chat_room_mic_closed_2);
            }
            micLayout.setVisibility(VISIBLE);
            expressionButton.setVisibility(VISIBLE);
        } else if (RoomManagerUtils.getRoomState(AppState.currentRoomId).getState() == 2) {
            // State 2 always shows the closed icon, whatever AppState.micEnabled says.
            micIcon.setImageResource(R.drawable.ic_chat_room_mic_closed_2);
            micLayout.setVisibility(VISIBLE);
            expressionButton.setVisibility(VISIBLE);
        }
    }

    private void inflateView(Context context, AttributeSet attrs) {
        inflate(context, R.layout.fragment_chatroom_barrage, this);
        bindViews();
    }

    /**
     * Nothing happens for null info. Buttons are always refreshed; then the gift countdown is
     * hidden when lUid equals the current room id, and the chat list is cleared when it does not.
     */
    public void onRoomInfoChanged(RoomInfo roomInfo) {
        if (roomInfo == null) {
            return;
        }
        updateBottomButtons();
        if (roomInfo.lUid == RoomManagerUtils.getRoomId()) {
            handler.sendEmptyMessage(MSG_COUNTDOWN_HIDE);
        } else {
            clearChatList();
        }
    }

    /**
     * Skips the update while room info or the logged-in user is missing, since updateMicButton
     * reads the user's silenced flag.
     */
    public void refreshMicState(RoomInfo roomInfo) {
        if (roomInfo == null) {
            return;
        }
        if (AppState.userInfo.get() == null) {
            return;
        }
        updateMicButton();
    }

    public void clearChatList() {
        if (chatAdapter != null) {
            chatAdapter.setNewData(null);
        }
    }

    /**
     * Resets the count and replaces any queued restart, so back-to-back calls collapse into one
     * restart.
     */
    public void startCountdown() {
        countdown = defaultCountdown;
        handler.removeMessages(MSG_COUNTDOWN_RESTART);
        handler.sendEmptyMessage(MSG_COUNTDOWN_RESTART);
    }

    /**
     * Messages are dropped until initChatList has created the scroll helper; forceScroll is passed
     * on to BarrageScrollHelper.
     */
    public void addMessage(MessageInfo messageInfo, boolean forceScroll) {
        if (barrageScroller != null) {
            barrageScroller.addDataAndScroll(messageInfo, forceScroll);
        }
    }

    /**
     * Adds a local system line with type 4113 when the room becomes locked and 4114 when unlocked,
     * always scrolling to it.
     */
    public void onRoomLockChanged(RoomEvents.RoomLockEvent event) {
        String lock = ResourceUtils.getString(R.string.room_owner_lock_room);
        String unlock = ResourceUtils.getString(R.string.room_owner_unlock_room);
        MessageInfo messageInfo = new MessageInfo();
        messageInfo.setContent(!event.notify.isLocked ? unlock : lock);
        messageInfo.setType(event.notify.isLocked ? 4113 : 4114);
        addMessage(messageInfo, true);
    }

    public void onRoomMessage(RoomMessageBus.RoomMessageEvent event) {
        Logger.tag(TAG).d(event + ":  no check  " + (event != null && event.getMessage() != null ? String.valueOf(event.getMessage().lRoomId) : "null") + "  " + UserInfoHelper.getUid2());
        // Only messages for the current room are shown, and only once the adapter and list exist;
        // a message the factory cannot convert to MessageInfo is dropped.
        if (event != null && event.getMessage() != null && RoomManagerUtils.getRoomId() == event.getMessage().lRoomId && chatAdapter != null && chatList != null) {
            MessageInfo messageInfo = ChatMessageFactory.createMessageInfo(event.getMessage());
            if (messageInfo == null) {
                return;
            }
            Logger.tag(TAG).d(event.toString() + ":  checked");
            addMessage(messageInfo, event.needScroll);
        }
    }

    /**
     * Hidden events refresh the bottom buttons; visible events close the room input and collapse
     * the more layout.
     */
    public void onVisibilityChanged(MLinearLayout.VisibilityEvent event) {
        if (event != null) {
            if (!event.visible) {
                updateBottomButtons();
            } else {
                hideRoomInput();
                hideMoreLayout();
            }
        }
    }

    /**
     * Notifications for emoji ids missing from EmojiRegistry are ignored; known ones update the
     * same timestamp and play type as onEmojiSent.
     */
    public void onGiftNotify(GiftEvents.SingleRandEvent event) {
        if (event != null && event.notify != null) {
            GameSingleRandNotify notify = event.notify;
            EmojiItem emoji = EmojiRegistry.findById(notify.iEmojiId);
            if (emoji == null) {
                return;
            }
            lastGiftTimestamp = SystemClock.elapsedRealtime();
            giftPlayType = emoji.gameType == 0 ? EmojiTypes.NONE : EmojiTypes.BASE + EmojiTypes.EXTRA;
        }
    }

    /**
     * Reacts only for non-owners and only when the notify is about the current user; then, among
     * visible rows, the first whose text is the "please chat on mic" string is rebound so it can
     * redraw for the new seat state, and the scan stops there.
     */
    public void onSeatUserNotify(RoomSeatUserNotify notify) {
        if (RoomManagerUtils.isCurrentRoomOwner()) {
            return;
        }
        if (notify.tInfo == null || notify.tInfo.lUid != UserInfoHelper.getUid2()) {
            return;
        }
        if (chatList == null || chatAdapter == null) {
            return;
        }
        if (chatList.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) chatList.getLayoutManager();
            int first = layoutManager.findFirstVisibleItemPosition(), last = layoutManager.findLastVisibleItemPosition();
            for (int i = first; i <= last; i++) {
                MessageInfo info = chatAdapter.getItem(i);
                if (info != null && TextUtils.equals(info.getContent(), ResourceUtils.getString(R.string.room_please_chat_on_mic))) {
                    chatAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }
}
