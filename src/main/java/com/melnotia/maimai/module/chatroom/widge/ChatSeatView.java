/*
 * Draws one voice-room seat and reacts to taps on it. The seat index comes from the view id at
 * construction. The RoomInfo given to setRoomInfo is the only source of the seated user and the
 * seat's mic state, and refreshSeat either fills the seat from that user or clears it. Passing
 * states (the speaking ring and the emoji) are hidden by runnables on a main-thread handler; each
 * is re-armed on every show, and all are dropped on detach. A tap opens a CircleDialog menu whose
 * item id picks the action: open the profile, report, ask for the role manager over the event bus,
 * take the seat through MaiMaiAgent, or leave it.
 */
package com.melnotia.maimai.module.chatroom.widge;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.chat.emoji.EmojiItem;
import com.melnotia.maimai.event.EventMessages;
import com.melnotia.maimai.holder.SwitchEvent;
import com.melnotia.maimai.module.chatroom.ChatMessageFactory;
import com.melnotia.maimai.module.chatroom.ChatRoomEvents;
import com.melnotia.maimai.module.chatroom.EnterRoomHelper;
import com.melnotia.maimai.module.gifs.GiftEffectHelper;
import com.melnotia.maimai.module.launch.ActivityLauncher;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.OnRoomSeatRsp;
import com.melnotia.maimai.net.model.jce.RoomInfo;
import com.melnotia.maimai.net.model.jce.RoomSeatInfo;
import com.melnotia.maimai.net.model.jce.RoomUserInfo;
import com.melnotia.maimai.oversea.ui.ReportActivity;
import com.melnotia.maimai.ui.glide.ImageLoader2;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;
import com.melnotia.maimai.utils.roomManager.RoomPermissions;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.params.ItemParams;
import com.mylhyl.circledialog.view.listener.OnRvItemClickListener;

/**
 * One seat of the voice room: the seated user's avatar, name, mic state, like value and host
 * task, the speaking ring, the seat emoji, and the seat's menu. The eight guest seats of
 * ChatSeatViewLayout are this class, told apart by their ids (view_chat_seat_1 .. 8 are seats
 * 0 .. 7); ChatOwnerSeat is the owner's seat (index -1).
 */
public class ChatSeatView extends FrameLayout {
    private static final String TAG = "chat.room.ChatSeatView";
    /**
     * A view's position in this array is its seat index; a view whose id is not listed keeps index
     * -1 and behaves as the owner's seat.
     */
    private static final int[] SEAT_IDS = {R.id.view_chat_seat_1, R.id.view_chat_seat_2, R.id.view_chat_seat_3,
            R.id.view_chat_seat_4, R.id.view_chat_seat_5, R.id.view_chat_seat_6, R.id.view_chat_seat_7,
            R.id.view_chat_seat_8};
    /** How long a speaking ring stays after the last volume report. */
    private static final long SPEAKING_MS = 800L;
    /** How long an emoji stays on the seat. */
    private static final long EMOJI_MS = 3000L;

    protected ImageView ivAvatar;
    protected ImageView ivMicState;
    protected TextView tvNickName;
    protected ChatLikeValueView iv_chat_room_owner_like;
    protected HostTaskView mHostTaskView;
    protected ImageView ivEmoji;
    protected View speakingView;

    protected RoomInfo roomInfo;
    /** 0 .. 7 for the guest seats, -1 for the owner's seat. */
    protected int seatIndex = -1;

    /**
     * Uses the main looper, so the hide runnables touch the views on the UI thread whatever thread
     * posted them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One instance is shared by every showSpeaking call, so removeCallbacks can cancel the earlier
     * hide.
     */
    private final Runnable hideSpeaking = new Runnable() {
        @Override
        public void run() {
            if (speakingView != null) {
                speakingView.setVisibility(INVISIBLE);
            }
        }
    };
    private final Runnable hideEmoji = new Runnable() {
        @Override
        public void run() {
            if (ivEmoji != null) {
                ivEmoji.setImageDrawable(null);
                ivEmoji.setVisibility(GONE);
            }
        }
    };

    public ChatSeatView(Context context) {
        super(context);
        init(context);
    }

    public ChatSeatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // The super constructor has already set getId from the layout's id attribute, so the match
        // works for inflated seats; the one-argument constructor has no id and keeps -1.
        for (int i = 0; i < SEAT_IDS.length; i++) {
            if (SEAT_IDS[i] == getId()) {
                seatIndex = i;
            }
        }
        // The seat body (avatar, speaking ring, emoji, mic icon, name); a kind of seat with its own
        // layout (the owner's) adds that layout over the body.
        LayoutInflater.from(context).inflate(R.layout.view_chat_seat, this, true);
        // getResId is called from the constructor, so an override runs before the subclass's own
        // fields are set and must return a constant.
        if (getResId() != R.layout.view_chat_seat) {
            LayoutInflater.from(context).inflate(getResId(), this, true);
        }
        // Also overridable: a subclass reads its extra views here, after both layouts are
        // inflated.
        initView();
    }

    public int getResId() {
        return R.layout.view_chat_seat;
    }

    protected void initView() {
        ivAvatar = (ImageView) findViewById(R.id.seat_avatar);
        ivMicState = (ImageView) findViewById(R.id.seat_mic_state);
        tvNickName = (TextView) findViewById(R.id.seat_nick_name);
        ivEmoji = (ImageView) findViewById(R.id.seat_emoji);
        speakingView = findViewById(R.id.seat_speaking);
        iv_chat_room_owner_like = (ChatLikeValueView) findViewById(R.id.seat_like_value);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSeatMenu();
            }
        });
    }

    public void setRoomInfo(RoomInfo roomInfo) {
        this.roomInfo = roomInfo;
        // Every new RoomInfo redraws the seat at once.
        refreshSeat();
    }

    /**
     * The user on this seat: the owner for the owner's seat.
     */
    protected RoomUserInfo getSeatUser() {
        if (roomInfo == null) {
            return null;
        }
        if (seatIndex < 0) {
            return roomInfo.tOwnerInfo;
        }
        return RoomManagerUtils.getSeatUserInfo(roomInfo, seatIndex);
    }

    protected void refreshSeat() {
        RoomUserInfo user = getSeatUser();
        // A user entry with uid 0 counts as an empty seat.
        if (user != null && user.lUid != 0) {
            refreshUserInfo();
            updateMicState();
        } else {
            clearSeat();
        }
    }

    public void refreshUserInfo() {
        RoomUserInfo user = getSeatUser();
        if (user == null) {
            return;
        }
        setAvatar(user.sAvatar);
        if (tvNickName != null) {
            tvNickName.setText(user.sNickName);
        }
        if (iv_chat_room_owner_like != null) {
            // INVISIBLE rather than GONE keeps the like view's space, so the layout does not shift
            // when the feature is switched.
            boolean show = roomInfo != null && roomInfo.likeFeatureEnabled;
            iv_chat_room_owner_like.setVisibility(show ? VISIBLE : INVISIBLE);
            iv_chat_room_owner_like.updateValue(user.likeValue, show);
        }
        if (mHostTaskView != null) {
            mHostTaskView.setHostTask(user);
        }
    }

    protected void setAvatar(String avatar) {
        if (ivAvatar != null) {
            ImageLoader2.loadWithPlaceholder(getContext(), ivAvatar, avatar, R.drawable.ic_chatroom_seat_avatar);
        }
    }

    /**
     * The seat's mic icon: hidden on an empty seat, closed while the seat's mic is banned (eMIC).
     */
    public void updateMicState() {
        if (ivMicState == null) {
            return;
        }
        // Keyed on the seat user's uid, so an empty seat never shows a mic icon.
        if (getCurrentSeatUserId() == 0) {
            ivMicState.setVisibility(GONE);
            return;
        }
        RoomSeatInfo seatInfo = RoomManagerUtils.getSeatInfo(roomInfo, seatIndex);
        // A missing seat entry counts as open.
        boolean closed = seatInfo != null && seatInfo.eMIC != 0;
        ivMicState.setImageResource(closed ? R.drawable.ic_chat_room_mic_closed_2 : R.drawable.ic_chat_room_mic_open);
        ivMicState.setVisibility(VISIBLE);
    }

    /**
     * The seat's user was muted (or un-muted) in this room.
     */
    public void updateMute(boolean onMute) {
        if (ivMicState == null || getCurrentSeatUserId() == 0) {
            return;
        }
        if (onMute) {
            ivMicState.setImageResource(R.drawable.ic_chat_room_mic_closed_2);
            ivMicState.setVisibility(VISIBLE);
        } else {
            // Un-muting falls back to the seat's ban state, so a seat whose mic is banned still
            // shows closed.
            updateMicState();
        }
    }

    /**
     * The ring around the avatar while the seat's user is heard.
     */
    public void showSpeaking() {
        // Does nothing on an empty seat.
        if (speakingView == null || getCurrentSeatUserId() == 0) {
            return;
        }
        speakingView.setVisibility(VISIBLE);
        // Re-arms the hide: with reports at 0 and 500 ms, the ring stays until 1300 ms.
        handler.removeCallbacks(hideSpeaking);
        handler.postDelayed(hideSpeaking, SPEAKING_MS);
    }

    /**
     * Plays an expression on the seat; null takes it away.
     */
    public void showEmoji(EmojiItem emoji) {
        // Cancelled first, so a hide planned for the previous emoji cannot take away this one.
        handler.removeCallbacks(hideEmoji);
        if (ivEmoji == null) {
            return;
        }
        if (emoji == null || emoji.resIds == null || emoji.resIds.length == 0) {
            hideEmoji.run();
            return;
        }
        // Looping; it is taken away EMOJI_MS after it starts.
        AnimationDrawable frames = buildFrames(emoji, true);
        ivEmoji.setImageDrawable(frames);
        ivEmoji.setVisibility(VISIBLE);
        frames.start();
        handler.postDelayed(hideEmoji, EMOJI_MS);
    }

    /**
     * Plays an emoji game (dice ...) once, then shows the frame of the server's random number.
     */
    public void showEmoji(EmojiItem emoji, int randNum) {
        handler.removeCallbacks(hideEmoji);
        if (ivEmoji == null) {
            return;
        }
        if (emoji == null || emoji.resIds == null || emoji.resIds.length == 0) {
            hideEmoji.run();
            return;
        }
        // A result of 0 means no final frame is added.
        int result = ChatMessageFactory.resolveEmojiId(emoji.emojiId, randNum);
        // One-shot, so the animation stops on its last frame, which is the result frame when one
        // was added.
        AnimationDrawable frames = buildFrames(emoji, false);
        int playMs = 0;
        // Time of the play-through before the result: 10 frames of 120 ms make 1200 ms.
        for (int i = 0; i < frames.getNumberOfFrames(); i++) {
            playMs += frames.getDuration(i);
        }
        if (result != 0) {
            frames.addFrame(getResources().getDrawable(result), (int) EMOJI_MS);
        }
        ivEmoji.setImageDrawable(frames);
        ivEmoji.setVisibility(VISIBLE);
        frames.start();
        // With 10 frames this hides after 1200 + 3000 = 4200 ms, which gives the result frame the
        // full EMOJI_MS.
        handler.postDelayed(hideEmoji, playMs + EMOJI_MS);
    }

    private AnimationDrawable buildFrames(EmojiItem emoji, boolean loop) {
        AnimationDrawable frames = new AnimationDrawable();
        for (int resId : emoji.resIds) {
            // Every frame lasts 120 ms.
            frames.addFrame(getResources().getDrawable(resId), 120);
        }
        frames.setOneShot(!loop);
        return frames;
    }

    /**
     * The menu of a tap on the seat: an empty seat offers itself to a listener; the user's own
     * seat offers the profile and leaving; another user's seat offers the profile, the role
     * manager (managers only) and a report.
     */
    public void showSeatMenu() {
        // No menu for the owner's seat, or before a room is set.
        if (roomInfo == null || seatIndex < 0) {
            return;
        }
        long uid = getCurrentSeatUserId();
        if (uid == 0) {
            // The room owner, or a user who is already seated, is refused another seat.
            if (RoomManagerUtils.isCurrentRoomOwner() || EnterRoomHelper.isSelfOnSeat()) {
                ToastUtils.showToast(R.string.room_alread_on_mic);
                return;
            }
            showMenuDialog(new ItemParams[]{SeatMenuItems.takeSeatItem()});
        } else if (uid == UserInfoHelper.getUid2()) {
            showMenuDialog(new ItemParams[]{SeatMenuItems.infoItem(), SeatMenuItems.leaveSeatItem()});
        } else if (RoomPermissions.canManageUsers(roomInfo)) {
            showMenuDialog(new ItemParams[]{SeatMenuItems.infoItem(), SeatMenuItems.manageItem(), SeatMenuItems.reportItem()});
        } else {
            showMenuDialog(new ItemParams[]{SeatMenuItems.infoItem(), SeatMenuItems.reportItem()});
        }
    }

    protected void showMenuDialog(ItemParams[] items) {
        // The dialog needs a FragmentActivity; in any other context a tap does nothing.
        if (!(getContext() instanceof FragmentActivity)) {
            return;
        }
        final FragmentActivity activity = (FragmentActivity) getContext();
        new CircleDialog.Builder(activity)
                .setItems(items, new OnRvItemClickListener() {
                    @Override
                    public void onItemClick(View view, ItemParams params, int position) {
                        // Dispatch goes by item id, so the menus may list their items in any
                        // order.
                        onMenuItem(activity, params.getId());
                    }
                })
                .setNegative(activity.getString(R.string.cancel), null)
                .show();
    }

    private void onMenuItem(FragmentActivity activity, int id) {
        // Read when the item is tapped, not when the menu opened, so the action goes to whoever is
        // on the seat now. Info and report do nothing if the seat has become empty.
        long uid = getCurrentSeatUserId();
        switch (id) {
            case SeatMenuItems.ID_INFO:
                if (uid != 0) {
                    ActivityLauncher.openUserZone(activity, uid);
                }
                break;
            case SeatMenuItems.ID_MANAGE:
                EventMessages.post(new ChatRoomEvents.GoUserManagerEvent());
                break;
            case SeatMenuItems.ID_REPORT:
                if (uid != 0) {
                    ReportActivity.Companion.start(activity, 2, uid);
                }
                break;
            case SeatMenuItems.ID_TAKE_SEAT:
                takeSeat();
                break;
            case SeatMenuItems.ID_LEAVE_SEAT:
                EnterRoomHelper.leaveSeat(RoomManagerUtils.getRoomId());
                break;
            default:
                break;
        }
    }

    /**
     * Takes this seat; silenced users may not, and a locked seat (eState 1) is refused by the
     * server.
     */
    private void takeSeat() {
        // AppState.userInfo must already hold a user here, since it is read without a null check.
        if (AppState.userInfo.get().isSilent()) {
            ToastUtils.showToast(R.string.you_are_silented_to_use_this);
            return;
        }
        // Asks for this seat by its index. Nothing local changes until the server answers, and a
        // success only posts SwitchEvent.
        MaiMaiAgent.roomSeatMemberUpdate(UserInfoHelper.getUid2(), RoomManagerUtils.getRoomId(), seatIndex, 1)
                .subscribe(new HttpObserver<HttpResponse<OnRoomSeatRsp>>() {
                    @Override
                    protected void onFailure(BaseException e) {
                        // The message is toasted here only when showServerMsg returns false.
                        if (!e.showServerMsg()) ToastUtils.showToast(e.getMessage());
                    }

                    @Override
                    protected void onSuccess(HttpResponse<OnRoomSeatRsp> response) {
                        Logger.tag("MaiMaiAgent").info("/room/seat/member/update %s", response);
                        SwitchEvent.post(true);
                    }
                });
    }

    /**
     * Tells the gift effect where this seat's avatar is.
     */
    public void notifyPosition() {
        if (ivAvatar == null) {
            return;
        }
        int[] p = new int[2];
        getLocationInWindow(p);
        // Moves the point from the seat's top-left toward its centre, less a fifth of the avatar's
        // width and a quarter of its height. A seat at (100, 200), sized 160×200, with a 100×100
        // avatar gives (160, 275).
        p[0] += (getWidth() / 2 - ivAvatar.getWidth() / 5);
        p[1] += (getHeight() / 2 - ivAvatar.getHeight() / 4);
        // The owner's seat passes index -1.
        GiftEffectHelper.show(seatIndex, p);
    }

    public long getCurrentSeatUserId() {
        RoomUserInfo user = getSeatUser();
        return user == null ? 0 : user.lUid;
    }

    /**
     * An empty seat: the default avatar, no name, no mic icon.
     */
    public void clearSeat() {
        if (ivAvatar != null) {
            ivAvatar.setImageResource(R.drawable.ic_chatroom_seat_avatar);
        }
        if (tvNickName != null) {
            tvNickName.setText("");
        }
        if (ivMicState != null) {
            ivMicState.setVisibility(GONE);
        }
        if (iv_chat_room_owner_like != null) {
            iv_chat_room_owner_like.updateValue(0, false);
            iv_chat_room_owner_like.setVisibility(INVISIBLE);
        }
        // An empty seat also loses any ring or emoji still showing.
        clearState();
    }

    /**
     * Takes away the passing states: the speaking ring and the emoji.
     */
    public void clearState() {
        // Pending hides are removed before they are run at once, so they do not fire a second time
        // later.
        handler.removeCallbacks(hideSpeaking);
        handler.removeCallbacks(hideEmoji);
        hideSpeaking.run();
        hideEmoji.run();
    }

    public void reset() {
        // With no room, getSeatUser returns null, so the seat reads as empty until setRoomInfo is
        // called again.
        roomInfo = null;
        clearSeat();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops every pending hide, so no runnable runs against a detached view.
        handler.removeCallbacksAndMessages(null);
        Logger.tag(TAG).d("onDetachedFromWindow -- seat " + seatIndex);
    }
}
