/*
 * The room floating ball, kept as a single shared instance. On activity resume it fills in the
 * room owner's avatar, name and room number, registers for event-bus and speaking callbacks, and
 * restores its saved position before snapping to an edge. A tap on the close icon posts leave
 * messages. Otherwise it warns about a closed sub-room in special rooms, or posts a message asking
 * to return to the room. When a snap ends, it switches layout direction and corner rounding to
 * match the edge and saves its coordinates.
 */
package com.melnotia.maimai.floatwindow;

import android.app.Activity;
import android.graphics.RectF;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnotia.maimai.AppState;
import com.melnotia.maimai.ChatRoomCallback;
import com.melnotia.maimai.MixAudioState;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.base.BaseApplication;
import com.melnotia.maimai.core.app.AppContext;
import com.melnotia.maimai.common.util.MainThreadPoster;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.event.EventBinder;
import com.melnotia.maimai.event.EventMessages;
import com.melnotia.maimai.net.NetUtils;
import com.melnotia.maimai.net.model.SeatLightWave;
import com.melnotia.maimai.net.model.jce.RoomInfo;
import com.melnotia.maimai.ui.DialogBuilder;
import com.melnotia.maimai.ui.glide.ImageLoader2;
import com.melnotia.maimai.ui.widget.SeatLightView;
import com.melnotia.maimai.ui.widget.powerful.PowerRelativeLayout;
import com.melnotia.maimai.user.login.LoginInterface;
import com.melnotia.maimai.utils.RtlUtils;
import com.melnotia.maimai.utils.StringUtils;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;

import io.agora.openacall.OpenCallManager;

import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import tv.master.common.R;

public class QuitRoomFloatWindow extends FloatingView implements ChatRoomCallback, EventBinder {
    private static final String TAG2 = "QuitRoomFloatWindow";
    private static volatile QuitRoomFloatWindow instance;
    private ImageView closeView;
    private ImageView avatarView;
    private TextView nameView;
    private TextView idView;
    private SeatLightView talkingAnimView;
    private PowerRelativeLayout rootLayout;

    /**
     * Held weakly so the ball does not keep a finished activity alive; it supplies the host for
     * the sub-room dialog.
     */
    private WeakReference<Activity> activityRef;

    private QuitRoomFloatWindow() {
    }

    /**
     * Depends only on global app state, not on whether this view is attached; a room id of 0 means
     * no room.
     */
    public static boolean isShowing() {
        return AppState.currentRoomId != 0 && !AppState.floatingHidden;
    }

    /**
     * Used when the ball rests on the left edge. The two radius arrays swap under an RTL locale,
     * and the layout direction is forced to RTL.
     */
    private void setRtlLayout() {
        int roundSize = ResourceUtils.getDimenPixels(R.dimen.dp25);
        int[] roundRadius = RtlUtils.isRtl() ?
                new int[]{roundSize, 0, 0, roundSize}
                :
                new int[]{0, roundSize, roundSize, 0};
        rootLayout.setRoundRadius(roundRadius);
        rootLayout.setLayoutDirection(ViewCompat.LAYOUT_DIRECTION_RTL);
    }

    private void setLtrLayout() {
        int roundSize = ResourceUtils.getDimenPixels(R.dimen.dp25);
        int[] roundRadius = RtlUtils.isRtl() ?
                new int[]{0, roundSize, roundSize, 0}
                :
                new int[]{roundSize, 0, 0, roundSize};
        rootLayout.setRoundRadius(roundRadius);
        rootLayout.setLayoutDirection(ViewCompat.LAYOUT_DIRECTION_LTR);
    }

    /**
     * Double-checked lazy creation; the volatile field makes the constructed instance visible to
     * other threads.
     */
    public static QuitRoomFloatWindow get() {
        if (instance == null) {
            synchronized (QuitRoomFloatWindow.class) {
                if (instance == null) {
                    instance = new QuitRoomFloatWindow();
                }
            }
        }
        return instance;
    }

    /**
     * Posts the owner id (when a room is known) before the exit message, so subscribers see them
     * in that order.
     */
    private void sendLeaveMessages() {
        RoomInfo roomInfo = RoomManagerUtils.getCurrentRoom();
        if (roomInfo != null) {
            sendMessage(new RoomFloatMessages.UserIdMessage(roomInfo.lUid));
        }
        sendMessage(new RoomFloatMessages.RoomExitMessage());
    }

    /**
     * The ball shows the room owner's avatar, so the user's new avatar is applied only when the
     * user owns the current room.
     */
    @Subscribe
    public void UpdateUserAvatarSuccessed(LoginInterface.AvatarUpdateEvent event) {
        if (event != null && RoomManagerUtils.isCurrentOwnerUid(UserInfoHelper.getUid2())) {
            String avatar = AppState.userInfo.get().sAvatar;
            ImageLoader2.loadWithPlaceholder(AppContext.get(), avatarView, avatar, R.drawable.ic_rank_default);
        }
    }


    @Override
    public void bind() {
        EventMessages.register(this);
    }

    @Override
    public void sendMessage(Object message) {
        EventMessages.post(message);
    }

    @Override
    public void unbind() {
        EventMessages.unregister(this);
    }

    /**
     * The layout root must be a PowerRelativeLayout, or the cast throws during construction.
     */
    @Override
    public void bindViews(View rootView) {
        rootLayout = (PowerRelativeLayout) rootView;
        avatarView = rootView.findViewById(R.id.float_id);
        talkingAnimView = rootView.findViewById(R.id.chat_room_talking_anim);
        nameView = rootView.findViewById(R.id.tv_floatwin_username);
        idView = rootView.findViewById(R.id.tv_floatwin_mid);
        closeView = rootView.findViewById(R.id.iv_floatwind_off);
    }

    /**
     * This is a separate public method, not an override; the superclass's private init is the one
     * its constructor calls. The null check repeats inside the posted task because it runs later
     * on the main thread.
     */
    public void init() {
        if (talkingAnimView != null) {
            MainThreadPoster.post(new Runnable() {
                @Override
                public void run() {
                    if (talkingAnimView != null) {
                        talkingAnimView.setInitRadius(ResourceUtils.getDimenPixels(R.dimen.dp19));
                        talkingAnimView.setWaveStroke(ResourceUtils.getDimenPixels(R.dimen.dp1));
                        talkingAnimView.updateState();
                    }

                }
            });

        }
    }

    /**
     * Checks run in order: close-icon hit, closed special sub-room, then return to the room. The
     * hit test uses raw screen coordinates. Example: close icon at (900, 300), sized 48, gives the
     * rectangle 900..948 by 300..348, so a tap at (920, 320) leaves the room.
     */
    @Override
    protected void onFloatingClick(float x, float y) {
        super.onFloatingClick(x, y);
        boolean isShowMiniWindow = false;

        if (closeView != null) {
            int[] location = new int[2];
            closeView.getLocationOnScreen(location);
            RectF rf = new RectF();
            rf.set(location[0], location[1], location[0] + closeView.getWidth(), location[1] + closeView.getHeight());
            isShowMiniWindow = rf.contains(x, y);
        }

        if (isShowMiniWindow) {
            sendLeaveMessages();
        } else if (null != RoomManagerUtils.getCurrentRoom()
                && RoomManagerUtils.isCurrentRoomSpecial() &&
                RoomManagerUtils.getCurrentRoom().subRoomClose
        ) {
            // The dialog appears only if the last resumed activity is still alive and is a
            // FragmentActivity; otherwise the tap does nothing.
            if (activityRef != null && activityRef.get() instanceof FragmentActivity) {
                DialogBuilder.create((FragmentActivity) activityRef.get())
                        .setMessage(BaseApplication.getAppString(R.string.room_subroom_closed))
                        .setPositiveButton(BaseApplication.getAppString(R.string.confirm), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sendLeaveMessages();
                            }
                        })
                        .show();
            }
        } else {
            // Records the click time before the network check, so it is set even when no message
            // is sent.
            AppState.lastItemClickTime = System.currentTimeMillis();
            if (NetUtils.isNetworkAvailable()) {
                RoomInfo roomInfo = RoomManagerUtils.getCurrentRoom();
                if (roomInfo != null) {
                    sendMessage(new RoomFloatMessages.RoomUserIdMessage(roomInfo.lUid));
                }
            } else {
                ToastUtils.showToast(R.string.no_network);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.window_fload_room;
    }

    /**
     * Any non-empty speaking list re-applies the wave setup and refreshes the talking animation.
     */
    @Override
    public void onUsersSpeaking(List<Long> uids) {
        if (uids != null && uids.size() > 0) {
            init();
        }
    }

    @Override
    public void onMixAudioStateChanged(MixAudioState state) {

    }

    @Override
    public void onActivityResume(Activity activity) {
        // Stored before the isShowing() check so the closed-subroom dialog has an activity even
        // while hidden.
        activityRef = new WeakReference<>(activity);

        if (!isShowing()) {
            return;
        }
        RoomInfo roomInfo = RoomManagerUtils.getCurrentRoom();
        if (roomInfo != null) {
            String iconUrl = "";
            String nickname = "";

            SeatLightWave seatLightWave = null;

            if (roomInfo.tOwnerInfo != null) {
                iconUrl = roomInfo.tOwnerInfo.sAvatar;
                nickname = roomInfo.tOwnerInfo.sNickName;
                seatLightWave = roomInfo.tOwnerInfo.seatLightWave;
            }


            // An empty owner avatar or nickname falls back to the room's cover and room name.
            if (StringUtils.isEmpty(iconUrl)) {
                iconUrl = roomInfo.sCoverUrl;
            }
            if (StringUtils.isEmpty(nickname)) {
                nickname = roomInfo.sName;
            }

            // rootLayout stands in for all bound views; they are all set together in bindViews.
            if (rootLayout != null) {
                nameView.setText(nickname);
                idView.setText("ID " + roomInfo.lNo);
                talkingAnimView.setSeatLightWave(seatLightWave);
                ImageLoader2.loadWithPlaceholder(AppContext.get(), avatarView, iconUrl, R.drawable.ic_rank_default);
            }
        }
        super.onActivityResume(activity);

        // Registration here pairs with unbind in onActivityPause, so events arrive only while an
        // activity is resumed.
        bind();
        OpenCallManager.getInstance().registerChatRoom(this);

        // Posted so the move runs after layout, when the width needed by snapToEdge is known. A
        // saved y of 0 (never saved) leaves the ball where the manager placed it.
        post(new Runnable() {
            @Override
            public void run() {
                float[] floats = getSaveXY();
                if (floats[1] > 0) {
                    moveTo(floats[0], floats[1]);
                    snapToEdge();
                }

            }
        });

    }

    @Override
    public void onActivityPause(Activity activity) {
        super.onActivityPause(activity);
        unbind();
    }

    private void applyLayout(boolean isOnLeft) {
        if (isOnLeft) {
            setRtlLayout();
        } else {
            setLtrLayout();
        }
    }

    @Override
    protected void onSnapEnd(boolean isOnLeft) {
        super.onSnapEnd(isOnLeft);
        applyLayout(isOnLeft);
        // Saving the final position lets the next onActivityResume restore it.
        saveXY(getX(), getY());
    }

}
