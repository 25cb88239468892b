/*
 * Shows a draggable floating badge with the host's avatar, name and ID while a one-to-one chat
 * order is ringing or in progress and the user is away from SingleChatActivity. One shared
 * instance, from get, reacts to activity resume and pause. On resume it either hides itself or
 * fills its views from the current OrderDetails, registers with the event bus and OpenCallManager,
 * and restores its saved position. On pause it unregisters from the event bus. A tap closes the
 * chat or reopens the chat page, and each snap to an edge reshapes the corners and saves the
 * position.
 */
package com.melnotia.maimai.singlechat.widget;

import android.app.Activity;
import android.graphics.RectF;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.ChatRoomCallback;
import com.melnotia.maimai.MixAudioState;
import com.melnotia.maimai.core.app.AppContext;
import com.melnotia.maimai.common.util.MainThreadPoster;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.event.EventBinder;
import com.melnotia.maimai.event.EventMessages;
import com.melnotia.maimai.floatwindow.FloatingView;
import com.melnotia.maimai.singlechat.SingleChatManager;
import com.melnotia.maimai.singlechat.activity.SingleChatActivity;
import com.melnotia.maimai.singlechat.bean.ChatUserInfo;
import com.melnotia.maimai.singlechat.bean.OrderDetails;
import com.melnotia.maimai.singlechat.notify.ChatStateNotify;
import com.melnotia.maimai.ui.glide.ImageLoader2;
import com.melnotia.maimai.ui.widget.SeatLightView;
import com.melnotia.maimai.ui.widget.powerful.PowerRelativeLayout;
import com.melnotia.maimai.user.login.LoginInterface;
import com.melnotia.maimai.utils.RtlUtils;

import io.agora.openacall.OpenCallManager;

import java.lang.ref.SoftReference;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import tv.master.common.R;

public class SingleChatFloatWindow extends FloatingView implements ChatRoomCallback, EventBinder {
    private static final String TAG4 = "SingleChatManager-SingleChatFloatWindow";

    /**
     * The field is volatile so that the double-checked creation in get publishes a fully built
     * window to other threads.
     */
    private static volatile SingleChatFloatWindow instance = null;

    private PowerRelativeLayout roundLayout;
    private ImageView avatarView;
    private SeatLightView talkingView;
    private TextView nameView;
    private TextView idView;
    private ImageView closeView;

    /**
     * Returns false in three cases: the held activity is a SingleChatActivity, the order or its
     * host is missing, or the status is neither STATE_CHATTING nor STATE_ACCEPTING. For example,
     * status 3 (STATE_CLOSED) hides the window.
     */
    public static boolean shouldShow() {
        SoftReference<FragmentActivity> activ1 = SingleChatManager.Companion.getInstance().getActivityRef();
        if (activ1 != null && activ1.get() instanceof SingleChatActivity) { //在聊天页面
            return false;
        }
        OrderDetails orderDetails = SingleChatManager.Companion.getInstance().getOrderDetails();
        if (orderDetails == null || orderDetails.host == null) {
            return false;
        }
        int status = orderDetails.status;
        if (status != ChatStateNotify.STATE_CHATTING && status != ChatStateNotify.STATE_ACCEPTING)
            return false;

        return true;
    }

    /**
     * An order is ringing or in progress, whether or not the window shows.
     */
    public static boolean isChatting() {
        OrderDetails orderDetails = SingleChatManager.Companion.getInstance().getOrderDetails();
        if (orderDetails == null) {
            return false;
        }
        // Unlike shouldShow, this ignores the host and the current activity, so it can be true
        // while the window is hidden.
        return orderDetails.status == ChatStateNotify.STATE_CHATTING || orderDetails.status == ChatStateNotify.STATE_ACCEPTING;
    }

    /**
     * Rounds two of the four corners with the dp25 dimension and sets layout direction 1, which is
     * View.LAYOUT_DIRECTION_RTL. The radius array is swapped when RtlUtils reports a right-to-left
     * locale.
     */
    private void setRtlLayout() {
        int corner = ResourceUtils.getDimenPixels(R.dimen.dp25);
        int[] raddis = RtlUtils.isRtl() ? new int[]{corner, 0, 0, corner} : new int[]{0, corner, corner, 0};
        roundLayout.setRoundRadius(raddis);
        roundLayout.setLayoutDirection(1);
    }

    /**
     * Mirrors setRtlLayout: it takes the opposite radius array and sets direction 0, which is
     * View.LAYOUT_DIRECTION_LTR.
     */
    private void setLtrLayout() {
        int corner = ResourceUtils.getDimenPixels(R.dimen.dp25);
        int[] raddis = RtlUtils.isRtl() ? new int[]{0, corner, corner, 0} : new int[]{corner, 0, 0, corner};
        roundLayout.setRoundRadius(raddis);
        roundLayout.setLayoutDirection(0);
    }

    public static SingleChatFloatWindow get() {
        if (instance == null) {
            synchronized (SingleChatFloatWindow.class) {
                if (instance == null) {
                    instance = new SingleChatFloatWindow();
                }
            }
        }
        return instance;
    }

    @Override
    public void onMixAudioStateChanged(MixAudioState event) {

    }

    /**
     * The badge shows the order host's avatar, so a new avatar only matters when the current user
     * is that host; otherwise the event is ignored.
     */
    @Subscribe
    public void UpdateUserAvatarSuccessed(LoginInterface.AvatarUpdateEvent event) {
        if (SingleChatManager.Companion.getInstance().isHost()) {
            String hedaurl = AppState.userInfo.get().sAvatar;
            ImageLoader2.loadWithPlaceholder(AppContext.get(), avatarView, hedaurl, R.drawable.ic_rank_default);
        }
    }

    @Override
    protected void onFloatingClick(float x, float y) {
        super.onFloatingClick(x, y);
        // Hit-tests the tap against the close icon's on-screen rectangle. With the icon at (900,
        // 200) and 48x48 pixels, the rectangle spans 900–948 by 200–248, so a tap at (910, 220)
        // closes the chat and a tap outside it opens the chat page.
        boolean inClose = false;
        if (closeView != null) {
            int[] loc1 = new int[2];
            closeView.getLocationOnScreen(loc1);

            RectF rect1 = new RectF();
            rect1.set(loc1[0], loc1[1], loc1[0] + closeView.getWidth(), loc1[1] + closeView.getHeight());

            if (rect1.contains(x, y)) {
                inClose = true;
            }
        }
        if (inClose) {
            Logger.tag(TAG4).log("click close chat");
            SingleChatManager.Companion.getInstance().closeChat();
        } else {
            Logger.tag(TAG4).log("click enter chat page");
            SoftReference<FragmentActivity> activ1 = SingleChatManager.Companion.getInstance().getActivityRef();
            // The chat page launches only while SingleChatManager still holds a live activity to
            // start it from; otherwise the tap only logs.
            if (activ1 != null && activ1.get() != null) {
                Logger.tag(TAG4).log("enter chat page");
                SingleChatActivity.Launcher.start(activ1.get());
            }
        }
    }

    @Override
    public void bind() {
        EventMessages.register(this);
    }

    /**
     * Sets the wave's base radius to dp19 and its stroke to dp1, then refreshes it, with the work
     * always posted to the main thread.
     */
    public void init() {
        if (talkingView != null) {
            MainThreadPoster.post(new Runnable() {
                @Override
                public void run() {
                    if (talkingView != null) {
                        talkingView.setInitRadius(ResourceUtils.getDimenPixels(R.dimen.dp19));
                        talkingView.setWaveStroke(ResourceUtils.getDimenPixels(R.dimen.dp1));
                        talkingView.updateState();
                    }
                }
            });
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.window_fload_room;
    }

    @Override
    public void sendMessage(Object o) {
        EventMessages.post(o);
    }

    @Override
    public void unbind() {
        EventMessages.unregister(this);
    }

    @Override
    public void bindViews(View f) {
        roundLayout = (PowerRelativeLayout) f;
        avatarView = f.findViewById(R.id.float_id);
        talkingView = f.findViewById(R.id.chat_room_talking_anim);

        nameView = f.findViewById(R.id.tv_floatwin_username);
        idView = f.findViewById(R.id.tv_floatwin_mid);
        closeView = f.findViewById(R.id.iv_floatwind_off);
    }


    @Override
    public void onUsersSpeaking(List<Long> micUids) {
        // Any non-empty list of speaking uids refreshes the wave, while a null or empty list is
        // ignored.
        if (micUids != null && micUids.size() > 0)
            init();
    }

    @Override
    public void onActivityResume(Activity activity) {
        // When the window should not show, resume runs the pause path instead, which also
        // unregisters the window from the event bus.
        if (!shouldShow()) {
            onActivityPause(activity);
            return;
        }

        Logger.tag(TAG4).log("show singlechat FloatWindow");
        OrderDetails orderDetails = SingleChatManager.Companion.getInstance().getOrderDetails();
        if (orderDetails != null) {
            ChatUserInfo visit = orderDetails.host;
            if (visit == null)
                return;
            String avatar = visit.avatar;
            String name = visit.nickname;
            if (roundLayout != null) {
                nameView.setText(name);
                idView.setText("ID " + visit.mmid);
                talkingView.setSeatLightWave(visit.seatLightWave);
                ImageLoader2.loadWithPlaceholder(AppContext.get(), avatarView, avatar, R.drawable.ic_rank_default);
            }
        }

        super.onActivityResume(activity);
        bind();
        // Registers this window as a ChatRoomCallback, the interface through which onUsersSpeaking
        // is delivered.
        OpenCallManager.getInstance().registerChatRoom(this);
        // The saved position is restored through post, and only when its y is above 0; a y of 0
        // skips both the move and the snap.
        post(new Runnable() {
            @Override
            public void run() {
                float[] savexy = getSaveXY();
                if (savexy[1] > 0f) {
                    moveTo(savexy[0], savexy[1]);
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

    private void applyLayout(boolean left) {
        if (left) {
            setRtlLayout();
        } else {
            setLtrLayout();
        }
    }

    @Override
    protected void onSnapEnd(boolean left) {
        // After each edge snap, the rounded side follows the edge, with left choosing
        // setRtlLayout. The new x and y are then saved for getSaveXY on the next resume.
        super.onSnapEnd(left);
        applyLayout(left);
        saveXY(getX(), getY());
    }

}
