package com.melnotia.maimai.module.chatroom;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dallevex.keke.R;
import com.dallevex.keke.common.text.ChatTextFormatter;
import com.dallevex.keke.chatui.enity.MessageInfo;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.params.TextParams;
import com.melnotia.kito.share.ShareUtils;
import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.ChatRoomCallback;
import com.melnotia.maimai.EntryPair;
import com.melnotia.maimai.ErrorMessages;
import com.melnotia.maimai.MixAudioState;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.analytics.AnalyticsTracker;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.base.BaseApplication;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.base.SwipeBackFragment;
import com.melnotia.maimai.floatingview.pk.PKFloatingViewManager;
import com.melnotia.maimai.netstate.NetConnectedEvent;
import com.melnotia.maimai.netstate.NetDisconnectedEvent;
import com.melnotia.maimai.holder.RechargeEvent;
import com.melnotia.maimai.holder.RoomEvents;
import com.melnotia.maimai.holder.SwitchEvent;
import com.melnotia.maimai.chat.RoomInputHelper;
import com.melnotia.maimai.chat.emoji.EmojiItem;
import com.melnotia.maimai.chat.emoji.EmojiRegistry;
import com.melnotia.maimai.chat.emoji.EmojiTypes;
import com.melnotia.maimai.gift.GiftUtil;
import com.melnotia.maimai.common.codes.ErrorCodes;
import com.melnotia.maimai.chat.message.RoomMessageBus;
import com.melnotia.maimai.notify.NotificationHelper;
import com.melnotia.maimai.module.chatroom.dialog.EditRoomInfoDialog;
import com.melnotia.maimai.module.chatroom.dialog.LockRoomDialog;
import com.melnotia.maimai.module.chatroom.dialog.MessageDialog;
import com.melnotia.maimai.module.chatroom.dialog.OpenRoomDialog2;
import com.melnotia.maimai.module.chatroom.dialog.RoomDescDialog;
import com.melnotia.maimai.module.chatroom.dialog.SoundQualityDialog;
import com.melnotia.maimai.module.chatroom.effect.EnterEffectManager;
import com.melnotia.maimai.module.chatroom.headwear.SeatHeadWareDialog;
import com.melnotia.maimai.module.chatroom.pojo.EnterExitItem;
import com.melnotia.maimai.module.chatroom.pojo.GiftAllRoomItem;
import com.melnotia.maimai.module.chatroom.pojo.MixAudioDelegate;
import com.melnotia.maimai.module.chatroom.pojo.RoomIdListener;
import com.melnotia.maimai.module.chatroom.sound.SoundEffectDialog;
import com.melnotia.maimai.module.chatroom.widge.ChatLikeValueView;
import com.melnotia.maimai.module.chatroom.widge.ChatOwnerSeat;
import com.melnotia.maimai.module.chatroom.widge.ChatSeatViewLayout;
import com.melnotia.maimai.module.chatroom.widge.GiftAnimationView;
import com.melnotia.maimai.module.chatroom.widge.HostTaskView;
import com.melnotia.maimai.module.chatroom.widge.NormalEnterExitView;
import com.melnotia.maimai.module.chatroom.widge.SpecialEnterExitView;
import com.melnotia.maimai.module.gifs.GiftEvents;
import com.melnotia.maimai.module.gifs.GiftSendManager;
import com.melnotia.maimai.module.gifs.SendGiftDialog;
import com.melnotia.maimai.module.gifs.widget.GiftViewLayout;
import com.melnotia.maimai.module.launch.ActivityLauncher;
import com.melnotia.maimai.module.main.broadcast.BroadMsgActivity;
import com.melnotia.maimai.module.main.broadcast.BroadcastHelper;
import com.melnotia.maimai.module.main.broadcast.RoomBroadcastView;
import com.melnotia.maimai.module.mix.MixAudioControlView;
import com.melnotia.maimai.module.mix.MixManager;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.RoomHistoryMsgItem;
import com.melnotia.maimai.net.model.RoomRankThree;
import com.melnotia.maimai.net.model.RoomSeatUserInfo;
import com.melnotia.maimai.net.model.jce.ChangeRoomTypeNotify;
import com.melnotia.maimai.net.model.jce.ClearChatRoomNotify;
import com.melnotia.maimai.net.model.jce.EditRoomDescRsp;
import com.melnotia.maimai.net.model.jce.EquipNotify;
import com.melnotia.maimai.net.model.jce.FocusRoomOwnerNotify;
import com.melnotia.maimai.net.model.jce.GameSingleRandNotify;
import com.melnotia.maimai.net.model.jce.GetRoomInfoRsp;
import com.melnotia.maimai.net.model.jce.GetRoomUsersRsp;
import com.melnotia.maimai.net.model.jce.GetUsrCardRsp;
import com.melnotia.maimai.net.model.jce.HostTask;
import com.melnotia.maimai.net.model.jce.HostTaskNotify;
import com.melnotia.maimai.net.model.jce.MessageNotice;
import com.melnotia.maimai.net.model.jce.MultiGiftNotify;
import com.melnotia.maimai.net.model.jce.ParentRoomNumNotify;
import com.melnotia.maimai.net.model.jce.RoomInfo;
import com.melnotia.maimai.net.model.jce.RoomSeatInfo;
import com.melnotia.maimai.net.model.jce.RoomSeatUserNotify;
import com.melnotia.maimai.net.model.jce.RoomUserInfo;
import com.melnotia.maimai.net.model.jce.RoomUsrListElem;
import com.melnotia.maimai.net.model.jce.SendMultiEquipRsp;
import com.melnotia.maimai.net.model.jce.SenderInfo;
import com.melnotia.maimai.net.model.jce.SilentNotify;
import com.melnotia.maimai.net.model.jce.UserInfo;
import com.melnotia.maimai.net.model.jce.WholeServerGiftNotify;
import com.melnotia.maimai.net.model.room.RoomConfig;
import com.melnotia.maimai.oversea.ui.ReportActivity;
import com.melnotia.maimai.oversea.view.ChatInputView;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.ui.DialogBuilder;
import com.melnotia.maimai.ui.glide.ImageLoader2;
import com.melnotia.maimai.utils.AristocracyUtils;
import com.melnotia.maimai.utils.CountFormatter;
import com.melnotia.maimai.utils.FloatPermissionHelper;
import com.melnotia.maimai.utils.SpUtils;
import com.melnotia.maimai.utils.StringUtils;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;
import com.melnotia.maimai.utils.roomManager.RoomPermissions;

import io.agora.openacall.OpenCallManager;
import io.agora.openacall.SoundEffectManager;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ChatRoomFragment extends SwipeBackFragment implements RoomCallback, ChatRoomCallback {

    /**
     * Log tag for this class's Logger.tag calls; the profile request in loadOwnerProfile logs
     * under its own tag instead.
     */
    private static final String TAG = "ChatRoomFastActivity";

    /**
     * What-codes for ChatRoomHandler. MSG_ENTER_EXIT carries an EnterExitItem and is posted 50 ms
     * late by playNextEnterExit. The two barrage codes hide and reshow the barrage around dialogs.
     * onShowEditDialog posts the edit-dialog code with a 200 ms delay.
     */
    private static final int MSG_ENTER_EXIT = 1001;
    private static final int MSG_HIDE_BARRAGE = 1003;
    private static final int MSG_SHOW_BARRAGE = 1004;
    private static final int MSG_SHOW_EDIT_DIALOG = 1005;

    /**
     * MSG_GIFT carries a ready MessageInfo for the barrage. MSG_FOCUS_ME and MSG_CHAT_ON_MIC
     * arrive 2 s after their events, or at once for a pending mic prompt. MSG_FOCUS_OWNER carries
     * the FocusRoomOwnerNotify to turn into a barrage line.
     */
    private static final int MSG_GIFT = 1006;
    private static final int MSG_FOCUS_ME = 1007;
    private static final int MSG_FOCUS_OWNER = 1008;
    private static final int MSG_CHAT_ON_MIC = 1009;

    /**
     * Plain builder made in findViews. showMoreMenu dismisses whatever this holds and replaces it
     * with a fresh list builder on each tap, so at most one more-menu is shown at a time.
     */
    CircleDialog.Builder dialogBuilder;

    /**
     * Set in onCreate and set to null in onDestroyView after its pending messages are removed.
     * Every method that posts through it checks for null, so work that arrives after the view is
     * gone is dropped.
     */
    private Handler handler;
    /**
     * Started in onStart with broadcastView as its listener and stopped in onStop, so broadcasts
     * only run while the fragment is visible.
     */
    private BroadcastHelper broadcastController;

    private View noticeContainer;

    private View focusButton;
    private View mainContent;

    private View voiceBackground; //模糊背景
    private GiftAnimationView giftAnimationView;

    private View backButton;
    private NormalEnterExitView normalEnterExitView;
    private ImageView coverImage; //背景
    private BarrageView barrageView;

    private View liteOpenLayout;
    private TextView onlineCountText;

    private RoomBroadcastView broadcastView;
    private LinearLayout roomNumLayout;
    private MixAudioControlView mixAudioView;
    private TextView titleText;
    private View coverContainer; //背景
    private TextView ownerNameText;
    private SpecialEnterExitView specialEnterExitView;
    private ChatSeatViewLayout seatLayout;
    private TextView roomNumText;
    private TextView mmidText;
    private View roomHeadView;
    private ChatOwnerSeat ownerSeat;
    private TextView roomTypeText;
    private RoomInputHelper inputHelper;
    private ImageView moreButton;
    private GiftViewLayout giftLayout;

    /**
     * showErrorDialog dismisses the last MessageDialog before it shows a new one, so repeated
     * errors do not stack dialogs.
     */
    MessageDialog messageDialog;
    /**
     * The same one-at-a-time rule applies to OpenRoomDialog2, through showMessageDialog.
     */
    OpenRoomDialog2 messageFragment;

    /**
     * Guard that lets onShowEditDialog schedule the edit dialog only once. Only onShowEditDialog
     * sets it to true. leaveRoom clears it, and so does applyRoomInfo when the owner is not
     * absent, which lets a later event schedule the dialog again.
     */
    private boolean isInRoom;
    private RoomPresenter presenter;

    /**
     * Shared debounce stamp for the more, online-count and notice buttons. A tap on any of them
     * within 1000 ms of the last accepted tap on any of them is ignored.
     */
    private long lastClickTime = 0L;

    /**
     * True from the moment a banner is dequeued until its animation ends with an empty queue. The
     * onUser* handlers only start playback when this is false; otherwise they just enqueue.
     */
    private boolean enterExitShowing = false;

    /**
     * True while a whole-server gift banner is playing. enqueueGiftAnimation starts playback only
     * when it is false. playNextGift clears it when it finds the queue empty.
     */
    private boolean giftAnimating = false;

    /**
     * Should fetch chat history.
     */
    private boolean historyPending = true;

    /**
     * Set by MSG_CHAT_ON_MIC when the seat map is full (8 or more entries). onSeatUserNotify then
     * sends the mic prompt as soon as another user leaves a seat, and clears the flag when the
     * current user takes a seat.
     */
    private boolean micNoticePending = false;

    /**
     * Room whose screen this is. Compared against RoomInfo.lUid, which carries the room id in
     * these models, to filter notifications and fetches for other rooms.
     */
    long roomId;

    /**
     * Created lazily by getGiftQueue, so always reach it through that method.
     */
    private LinkedList<GiftAllRoomItem> giftQueue;

    /**
     * Created in onCreate. It is cleared, not nulled, in onDestroyView.
     */
    private LinkedList<EnterExitItem> enterExitQueue;


    /**
     * Pops the head of the gift queue and plays it over mainContent, which must be a
     * RelativeLayout. It returns true only when an animation actually started.
     * enqueueGiftAnimation starts the chain; the animation listener made in initGiftAnimation
     * calls this again at each end until the queue is empty.
     */
    private boolean playNextGift() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return false;
        }

        // An empty queue ends the chain: clearing the flag lets the next enqueue start playback
        // again.
        if (getGiftQueue().size() <= 0) {
            giftAnimating = false;
            return false;
        }
        GiftAllRoomItem item = getGiftQueue().removeFirst();
        if (item == null) {
            giftAnimating = false;
            return false;
        }
        if (giftAnimationView != null) {
            giftAnimationView.show((RelativeLayout) mainContent, item);
            giftAnimating = true;
            return true;
        }
        return false;
    }

    /**
     * Takes no arguments. The caller must call updateRoom before the view is created, because
     * onCreateView fetches roomId straight away.
     */
    public static ChatRoomFragment newInstance() {
        return new ChatRoomFragment();
    }

    /**
     * Picks the fetch by whether this screen shows the room already held as current. For example,
     * with a current room of lUid 500, roomId 500 calls fetchOwnerRoom(500) and roomId 600 calls
     * fetchRoom(600). With no current room it always uses fetchRoom.
     */
    private void requestRoomInfo() {
        if (RoomManagerUtils.getCurrentRoom() != null) {
            if (roomId == RoomManagerUtils.getCurrentRoom().lUid) {
                presenter.fetchOwnerRoom(roomId);
                return;
            }
        }
        presenter.fetchRoom(roomId);
    }

    private LinkedList<GiftAllRoomItem> getGiftQueue() {
        if (giftQueue == null) {
            giftQueue = new LinkedList<>();
        }
        return giftQueue;
    }

    /**
     * Silent users get a toast instead of the description editor.
     */
    private void openRoomDetail() {
        if (getActivity() == null) return;
        if (AppState.userInfo.get().isSilent()) {
            ToastUtils.showToast(R.string.you_are_silented_to_use_this);
            return;
        }

        ActivityLauncher.openRoomDescEdit((Context) getActivity(), roomId);

    }

    /**
     * Posts a local system welcome line to the barrage, and then the room notice when there is
     * one. Setting AppState.welcomeSent first stops sendRoomWelcomeIfNeeded from posting it twice.
     * The method also records roomId as AppState.currentRoomId, which onRoomInfoEvent later uses
     * to filter responses.
     */
    private void sendRoomWelcome() {
        if (getActivity() == null) return;
        AppState.welcomeSent = true;

        // Update current room id.
        AppState.currentRoomId = roomId;

        // Room Welcome.
        MessageNotice roomWelcome = new MessageNotice();
        // Sender uid 0 and an empty nick mark the line as having no real sender.
        roomWelcome.tUserInfo = new SenderInfo();
        roomWelcome.tUserInfo.lUid = 0L;
        roomWelcome.tUserInfo.sNickName = "";
        roomWelcome.lRoomId = roomId;
        roomWelcome.eType = 0;
        roomWelcome.sContent = getString(R.string.room_welcome_info);
        dispatchRoomMessage(new RoomMessageBus.RoomMessageEvent(roomWelcome));

        // The notice line is skipped when the notice is blank. Its nick becomes the chatroom_note
        // string followed by a colon.
        if (!StringUtils.isBlank(RoomPermissions.getRoomNotice())) {
            MessageNotice roomNotice = new MessageNotice();
            roomNotice.tUserInfo = new SenderInfo();
            roomNotice.tUserInfo.lUid = 0L;
            roomNotice.tUserInfo.sNickName = getString(R.string.chatroom_note) + ":";
            roomNotice.lRoomId = roomId;
            roomNotice.eType = 0;
            roomNotice.sContent = RoomPermissions.getRoomNotice();
            dispatchRoomMessage(new RoomMessageBus.RoomMessageEvent(roomNotice));
        }
    }

    /**
     * Leaves the room through closeRoom. When RoomPermissions reports the owner absent, a
     * non-cancelable dialog asks first: the positive button, labelled cancel, stays, and the
     * negative exit button leaves. Otherwise the room closes at once. isInRoom is cleared before
     * closing in both cases.
     */
    final void leaveRoom() {
        if (getActivity() == null) return;
        Logger.tag(TAG).d("leave room .");
        RoomInfo info = RoomManagerUtils.getCurrentRoom();
        if (info == null || getActivity() == null) {
            return;
        }
        if (RoomPermissions.isOwnerAbsent(info)) {
            DialogBuilder.create(getActivity())
                    .setMessage(getString(R.string.wait_a_min_someone_will_in))
                    .setPositiveButton(getString(R.string.cancel), null)
                    .setNegativeButton(getString(R.string.exit), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isInRoom = false;
                            closeRoom();
                        }
                    })
                    .setCancelable(false)
                    .configPositive(DialogBuilder.BUTTON_STYLE_POSITIVE)
                    .show();
        } else {
            isInRoom = false;
            closeRoom();
        }
    }

    /**
     * Runs when a normal banner animation ends. It hides the view, then tries the next queued
     * item; enterExitShowing follows whether another item was scheduled.
     */
    private void hideNormalEnterExit() {
        if (getActivity() == null) return;
        if (normalEnterExitView != null) {
            normalEnterExitView.setVisibility(View.GONE);
        }

        if (!playNextEnterExit()) {
            enterExitShowing = false;
        } else {
            enterExitShowing = true;
        }
    }

    /**
     * Runs at animation start, so the view shows only while it animates.
     */
    private void showNormalEnterExit() {
        if (getActivity() == null) return;
        if (normalEnterExitView != null) {
            normalEnterExitView.setVisibility(View.VISIBLE);
        }
        enterExitShowing = true;
    }

    /**
     * Hides the barrage while LockRoomDialog is open and reshows it on dismiss, both through the
     * handler. Without a handler nothing is shown at all.
     */
    final void showDialogHidingBarrage() {
        if (getActivity() == null) return;
        if (handler != null) {
            handler.sendEmptyMessage(MSG_HIDE_BARRAGE);
            com.mylhyl.circledialog.BaseCircleDialog dialog =
                    LockRoomDialog.newInstance();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    handler.sendEmptyMessage(MSG_SHOW_BARRAGE);
                }
            });
            dialog.show(getActivity());
        }
    }

    /**
     * Opens the report screen with 1 and the owner's uid, or 0 when no owner info is loaded.
     */
    final void reportOwner() {
        if (getActivity() == null) return;
        RoomUserInfo ownerInfo = RoomManagerUtils.getCurrentOwnerInfo();
        long ownerId = 0;
        if (ownerInfo != null) {
            ownerId = ownerInfo.lUid;
        }

        ReportActivity.Companion.start(getActivity(), 1, ownerId);
    }

    /**
     * Sets the room state, the local mic and the voice engine from the current user's role and
     * silence. Silent users on stage are forced to mic off, state 2 and voice closed. Silent or
     * not, audience members get state 0. An unsilenced user on stage gets state 1 with voice open
     * when AppState.micEnabled is true, and state 2 with voice closed when it is false. It then
     * refreshes the mic button and the owner seat or the guest seats.
     */
    private void updateVoiceState() {
        if (getActivity() == null) return;
        boolean isOnSeat = RoomManagerUtils.isCurrentUserOnSeat();
        boolean isOwner = RoomManagerUtils.isCurrentRoomOwner();

        // Silence overrides micEnabled, and this branch also writes micEnabled back to false.
        if (AppState.userInfo.get().isSilent()) {
            //静音用户自动闭麦
            if (isOnSeat || isOwner) {
                AppState.micEnabled = false;
                RoomManagerUtils.setRoomState(roomId, 2);
                OpenCallManager.getInstance().closeVoice();
            } else {
                //普通用户关闭声道
                RoomManagerUtils.setRoomState(roomId, 0);
            }
        } else {
            if (isOnSeat || isOwner) {
                if (AppState.micEnabled) {
                    RoomManagerUtils.setRoomState(roomId, 1);
                    OpenCallManager.getInstance().openVoice();
                } else {
                    RoomManagerUtils.setRoomState(roomId, 2);
                    OpenCallManager.getInstance().closeVoice();
                }
            } else {
                //普通用户关闭声道
                RoomManagerUtils.setRoomState(roomId, 0);
            }
        }

        if (barrageView != null) {
            barrageView.updateMicButton();
        }

        // Only the seat group the user can be in is redrawn: the owner seat for the owner, and the
        // guest grid for everyone else.
        if (isOwner) {
            refreshOwnerSeat();
        } else {
            refreshSeats();
        }

    }

    /**
     * showAllowingStateLoss lets the dialog open even after the activity has saved its state.
     */
    private void showSqDialog() {
        if (getActivity() == null) return;
        SoundQualityDialog.newInstance()
                .showAllowingStateLoss(getActivity().getSupportFragmentManager(), "SQDialogFragment");
    }

    /**
     * Same handover as hideNormalEnterExit, for the special banner view.
     */
    private void hideSpecialEnterExit() {
        if (getActivity() == null) return;
        if (specialEnterExitView != null) {
            specialEnterExitView.setVisibility(View.GONE);
        }

        if (!playNextEnterExit()) {
            enterExitShowing = false;
        } else {
            enterExitShowing = true;
        }

    }


    /**
     * Runs at the special animation's start.
     */
    private void showSpecialEnterExit() {
        if (getActivity() == null) return;
        if (specialEnterExitView != null) {
            specialEnterExitView.setVisibility(View.VISIBLE);
        }
        enterExitShowing = true;
    }

    /**
     * Pops the next banner and hands it to the handler with a 50 ms delay; the handler then calls
     * playEnterExit. It sets enterExitShowing before posting so that arrivals during the delay
     * only enqueue. It returns false when there is no activity, no handler or nothing queued.
     */
    private boolean playNextEnterExit() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return false;
        }

        if (handler == null) {
            return false;
        }

        if (enterExitQueue.size() > 0) {
            EnterExitItem item = enterExitQueue.removeFirst();
            if (item == null) {
                return false;
            } else {
                enterExitShowing = true;

                // A fresh Message is used rather than the pool, with the item in obj for the
                // MSG_ENTER_EXIT case.
                Message msg = new Message();
                msg.obj = item;
                msg.what = MSG_ENTER_EXIT;
                handler.sendMessageDelayed(msg, 50);
                return true;
            }
        }

        return false;
    }

    /**
     * Ties each banner view's animation start and end to its show and hide methods; the end
     * callbacks are what keep the enter/exit queue moving.
     */
    private void bindAnimationListeners() {
        if (getActivity() == null) return;
        specialEnterExitView.setAnimationListener(new EnterExitAnimationListener(
                EnterExitAnimationListener.TYPE_SPECIAL));
        normalEnterExitView.setAnimationListener(new EnterExitAnimationListener(
                EnterExitAnimationListener.TYPE_NORMAL));
    }

    /**
     * Builds the whole-server gift banner view. Its RoomIdListener asks to switch rooms only when
     * the tapped banner belongs to another room; a banner for this room is ignored.
     */
    private void initGiftAnimation() {
        if (getActivity() == null) return;
        giftAnimating = false;
        giftAnimationView = new GiftAnimationView(getActivity(), new RoomIdListener() {
            @Override
            public void onRoomId(long roomId) {
                long currentRoomId = ChatRoomFragment.this.roomId;
                if (roomId != currentRoomId) {
                    EnterRoomHelper.confirmEnterRoom(getActivity(), roomId);
                }
            }
        });
        // Each animation end tries the next queued gift, so queued gifts play back to back without
        // overlapping.
        giftAnimationView.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!playNextGift()) {
                    giftAnimating = false;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Creates the per-instance helpers, including the Handler used by all delayed UI work. Because
     * it is created here on the main thread, its callbacks run there. historyPending is reset so
     * this instance replays chat history once.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new RoomPresenter(this);
        handler = new ChatRoomHandler();
        broadcastController = new BroadcastHelper();
        enterExitQueue = new LinkedList<>();

        enterExitShowing = false;

        giftAnimating = false;

        // should fetch chat history.
        historyPending = true;

    }

    /**
     * The base class inflates the layout from getLayoutId. The room fetch is started, then the
     * views are found, then the listeners are wired; setupListeners dereferences fields that
     * findViews fills, so that order must be kept.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        requestRoomInfo();

        findViews();
        setupListeners();

        // The root view is cast to FrameLayout for the PK floating view; it is detached again in
        // onDestroyView.
        PKFloatingViewManager.getInstance().attach((FrameLayout) getRootView());

        return view;
    }

    /**
     * The presenter outlives the view and is released only when the fragment itself is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.release();
        }
    }

    /**
     * Resets the seat, owner and barrage views and sets them to null, so late callbacks that check
     * for null skip them. It then releases the gift layer, empties the banner queue and drops
     * pending gift sends.
     */
    @Override
    public void onDestroyView() {

        if (seatLayout != null) {
            seatLayout.resetSeats();
            seatLayout = null;

        }
        if (ownerSeat != null) {
            ownerSeat.reset();
            ownerSeat = null;

        }
        if (barrageView != null) {
            barrageView.cancelCountdown();
            barrageView = null;

        }
        if (giftLayout != null) {
            giftLayout.release();
        }

        // This runs before the handler is nulled, while getActivity is still set, so the banner
        // queue is really emptied.
        clearEnterExitAnimations();
        GiftSendManager.getInstance().clearPending();

        // Pending messages are removed before the handler is dropped, so no delayed banner, prompt
        // or dialog fires against released views.
        handler.removeCallbacksAndMessages(null);
        handler = null;

        super.onDestroyView();

        // Detach runs after super.onDestroyView, against the same root view used in attach.
        PKFloatingViewManager.getInstance().detach((FrameLayout) getRootView());
    }

    /**
     * Stops gift animations, dismisses enter effects, posts a room notification when a room is
     * set, pauses mix audio and unregisters from OpenCallManager. onResume undoes the gift, mix
     * audio and call registration steps.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (giftLayout != null) {
            giftLayout.clearAnimation();
            giftLayout.pauseReward();
        }

        EnterEffectManager.dismissAll(getActivity());

        // roomId is 0 until updateRoom runs, and no notification is posted for that case.
        if (roomId > 0L) {
            NotificationHelper.sendRoomNotify(roomId, RoomPermissions.getNotifyText());
        }

        pauseMixAudio();

        // Pairs with registerChatRoom in onResume, so this fragment only gets call callbacks while
        // resumed.
        OpenCallManager.getInstance().unRegisterChatRoom(this);
    }

    @Override
    public boolean shouldUseStatusBar() {
        return false;
    }

    /**
     * Resumes gift rewards, mix audio and barrage buttons, and asks the presenter to recheck
     * recharge data on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (giftLayout != null) {
            giftLayout.resumeReward();
        }
        resumeMixAudioPlayback();
        resumeBarrage();
        postRechargeEvent();

        OpenCallManager.getInstance().registerChatRoom(this);
    }

    /**
     * The broadcast controller runs only between onStart and onStop, feeding broadcastView.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (broadcastController != null) {
            broadcastController.setListener(broadcastView);
            broadcastController.start();
        }
    }

    /**
     * Mirror of onStart.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (broadcastController != null) {
            broadcastController.stop();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_chatroom;
    }

    /**
     * Posting defers the owner mic state and the focus views until the posted runnable runs on the
     * main thread, after onViewCreated returns.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.post(new Runnable() {
            @Override
            public void run() {
                refreshSeatLayouts();
            }
        });
    }

    /**
     * Writes the same formatted count to both the header and online_count, and reveals the people
     * icon. Nothing changes when the header count view was not found.
     */
    private void setOnlineCount(int onlineCount) {
        if (getActivity() == null) return;
        if (roomNumText != null) {
            findViewById(R.id.iv_chatroom_people).setVisibility(View.VISIBLE);
            roomNumText.setText(CountFormatter.format(onlineCount));
            onlineCountText.setText(CountFormatter.format(onlineCount));
        }
    }

    /**
     * Resumes the mix control only when play is true; every caller in this class passes true.
     */
    private void resumeMixAudioIfNeeded(boolean play) {
        if (getActivity() == null) return;
        if (mixAudioView == null) {
            return;
        }

        if (play) {
            mixAudioView.resume();
        }
    }

    /**
     * Edits a clone of the current room, so the dialog's changes do not touch the live RoomInfo.
     * With needSetName the name is emptied and eType set to -1, so the dialog opens with no name
     * and no type.
     */
    void showEditRoomInfoDialog(boolean needSetName) {
        if (getActivity() == null) return;
        // clone room info
        RoomInfo roomInfo = RoomManagerUtils.getCurrentRoom().clone();
        if (roomInfo == null || getActivity() == null) {
            return;
        }

        // clear room info
        if (needSetName) {
            // Both fields are cleared together, so a new-room flow must pick both.
            roomInfo.sName = "";
            roomInfo.eType = -1;
        }

        // The child fragment manager ties the dialog to this fragment's lifecycle.
        EditRoomInfoDialog.Companion.newInstance(roomInfo)
                .showAllowingStateLoss(getChildFragmentManager(), "EditRoomInfoDialog");
    }

    /**
     * Only a toast is shown; the room is not closed here.
     */
    @Override
    public void onRoomClosed() {
        ToastUtils.showToast(R.string.closed_high_q_music_reenter_affect);
    }

    /**
     * Chooses the cover source in order: a local file path passed in, then the cover URL from
     * EnterRoomHelper, then none. A cover dims the container and hides the voice background; no
     * cover makes the container transparent and shows the voice background. refreshRoomInfoViews
     * passes null, so only the last two cases apply there.
     */
    public void loadCover(String coverUrl) {
        if (getActivity() == null) return;
        if (coverContainer != null) {
            // 本地封面
            if (!TextUtils.isEmpty(coverUrl)) {
                // The argument is treated as a local file path and turned into a file Uri, not as
                // a remote URL.
                Uri imageUrl = Uri.fromFile(new File(coverUrl));
                ImageLoader2.loadImage(getContext(),
                        coverImage, imageUrl, R.color.transparent,
                        buildListener());
                coverContainer.setBackgroundResource(R.color.black_transparent_15);
                voiceBackground.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(EnterRoomHelper.getCoverUrl())) {
                ImageLoader2.loadImage(getContext(), coverImage,
                        EnterRoomHelper.getCoverUrl(), R.color.transparent, buildListener());
                coverContainer.setBackgroundResource(R.color.black_transparent_15);
                voiceBackground.setVisibility(View.GONE);
            } else {
                // No cover at all: the blurred voice background is the only backdrop.
                coverContainer.setBackgroundResource(R.color.transparent);
                voiceBackground.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns false from both callbacks so Glide still delivers the result to the target as usual.
     * On failure it also reveals the voice background behind the empty cover.
     */
    private RequestListener<Bitmap> buildListener() {
        return new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target,
                    boolean isFirstResource) {
                voiceBackground.setVisibility(View.VISIBLE);
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target,
                    DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        };
    }

    public void setRoomTitle(SpannableString title) {
        if (getActivity() == null) return;
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    /**
     * Only stores the id; callers fetch and redraw afterwards.
     */
    public void updateRoom(long roomId) {
        Logger.tag(TAG).info("VoiceChatFragment.updateRoom(roomId=%s)", roomId);
        this.roomId = roomId;
    }


    /**
     * Effects are shown at once, one per user, not queued like the enter/exit banners.
     */
    public void addUserEnterEffects(List<RoomUserInfo> enterEffects) {
        if (getActivity() == null) return;
        for (RoomUserInfo userInfo : enterEffects) {
            EnterEffectManager.createEffect(getActivity(), userInfo).show();
        }
    }

    @Override
    public void onRoomReady() {

    }

    /**
     * Entry point for a dequeued banner. Type 0 goes to the normal view and any other type to the
     * special view; each view's animation listener then continues the queue.
     */
    private void playEnterExit(EnterExitItem item) {
        if (item == null) {
            return;
        }

        if (getActivity() == null) return;
        if (item.getType() == 0) {
            playNormalEnterExit(item);
        } else {
            playSpecialEnterExit(item);
        }

    }

    private void playNormalEnterExit(EnterExitItem item) {
        if (item == null) {
            return;
        }
        if (getActivity() == null) return;
        if (normalEnterExitView != null) {
            normalEnterExitView.showEnterExit(item);
        }
    }

    private void playSpecialEnterExit(EnterExitItem item) {
        if (item == null) {
            return;
        }
        if (getActivity() == null) return;
        if (specialEnterExitView != null) {
            specialEnterExitView.show(item);
        }
    }

    /**
     * Wraps the notification and appends it. It starts playback only when nothing is animating, so
     * a burst of notifications plays in arrival order.
     */
    private void enqueueGiftAnimation(WholeServerGiftNotify notify) {
        if (getActivity() == null) return;
        GiftAllRoomItem item = new GiftAllRoomItem(notify);

        getGiftQueue().addLast(item);

        if (!giftAnimating) {
            playNextGift();
        } else {
            Logger.tag(TAG).d("startGiftAllRoomAnimation add in list");
        }
    }

    /**
     * Maps four room error codes to closing the room plus a toast named by the string resource,
     * and returns true so onRoomInfoEvent skips its generic handling. Any other code returns
     * false. Without an activity it returns true, so the caller does nothing.
     */
    private boolean handleRoomError(int errCode) {
        if (getActivity() == null) return true;
        if (errCode == 12003) {
            closeRoom();
            ToastUtils.showToast(R.string.room_on_each_other_blocklist_canot_enter);
        } else if (errCode == 12004) {
            closeRoom();
            ToastUtils.showToast(R.string.room_kicked_out_of_room);
        } else if (errCode == 12002) {
            closeRoom();
            ToastUtils.showToast(R.string.room_hasbeen_banned);
        } else if (errCode == 12005) {
            closeRoom();
            ToastUtils.showToast(R.string.room_subroom_closed);
        } else {
            return false;
        }

        return true;
    }

    /**
     * Errors reported through this callback are ignored here.
     */
    @Override
    public void onError(int error, String msg) {
    }


    /**
     * Mix state changes need nothing here.
     */
    @Override
    public void onMixAudioStateChanged(MixAudioState state) {

    }

    /**
     * A gift went out: the barrage shows the countdown during which a tap sends it again.
     */
    public void handleSendSuccess(GiftEvents.SendSuccessEvent event) {
        if (getActivity() == null) return;
        if (barrageView != null) {
            barrageView.startCountdown();
        }
    }

    /**
     * The team button of the barrage (after its 5 s gate): open the broadcast page, where the
     * user invites others to the room.
     */
    public void handleGameTeamDialog(RoomEvents.OpenBroadcastEvent event) {
        if (getActivity() == null) return;
        BroadMsgActivity.start(getActivity());
    }

    /**
     * Any failure event hides the resend countdown that handleSendSuccess started.
     */
    public void onGiftSendFailed(GiftEvents.SendFailedEvent sendFailedEvent) {
        if (getActivity() == null) return;
        if (sendFailedEvent != null) {
            if (barrageView != null) {
                barrageView.hideCountdown();
            }
        }
    }

    /**
     * Same countdown reset for equipment sends.
     */
    public void onEquipSendFailed(GiftEvents.SendFailedEvent sendFailedEvent) {
        if (getActivity() == null) return;
        if (sendFailedEvent != null) {
            if (barrageView != null) {
                barrageView.hideCountdown();
            }
        }
    }

    /**
     * Posts the event so the barrage gets messages in posting order on the handler's thread. The
     * message is dropped when there is no activity, handler or barrage, for example after
     * onDestroyView.
     */
    public void dispatchRoomMessage(RoomMessageBus.RoomMessageEvent event) {

        if (getActivity() == null) return;
        if (handler == null) {
            return;
        }

        if (barrageView == null) {
            return;
        }
        // The barrage is checked before posting but read again when the runnable runs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                barrageView.onRoomMessage(event);
            }
        });
    }

    /**
     * Takes the same path as dispatchRoomMessage for messages that arrive from outside.
     */
    public void onRoomMessage(RoomMessageBus.RoomMessageEvent event) {

        if (getActivity() == null) return;
        if (handler == null) {
            return;
        }

        if (barrageView == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                barrageView.onRoomMessage(event);
            }
        });
    }

    /**
     * Replaces any visible MessageDialog, and can show even after state has been saved.
     */
    private void showErrorDialog(int errCode, String errMsg) {
        if (getActivity() == null) return;
        if (messageDialog != null) {
            messageDialog.dismissAllowingStateLoss();
        }

        messageDialog = MessageDialog.newInstance(errCode, errMsg);
        messageDialog.showAllowingStateLoss(getActivity().getSupportFragmentManager(),
                "MessageDialog");
    }

    /**
     * Posts a local line announcing that focusedUser followed the owner, with the focused user as
     * sender and their charm and rich levels. It needs both the owner info and the focused user;
     * with either missing nothing is shown.
     */
    private void sendFocusMessage(@Nullable UserInfo focusedUser) {

        RoomUserInfo ownerInfo = RoomManagerUtils.getCurrentOwnerInfo();
        if (ownerInfo == null || focusedUser == null) {
            return;
        }


        // Build Sender Info.
        SenderInfo senderInfo = new SenderInfo();
        senderInfo.lUid = focusedUser.lUid;
        senderInfo.avatar = focusedUser.sAvatar;
        senderInfo.chatBubbleId = focusedUser.chatBubbleId;
        senderInfo.sNickName = focusedUser.sNick;
        senderInfo.aristocracyLevel = focusedUser.aristocracyLevel;
        senderInfo.aristocracyIcon = focusedUser.aristocracyIcon;
        senderInfo.displayTitles = focusedUser.displayTitles;

        // Build message notice
        MessageNotice message = new MessageNotice();
        message.tUserInfo = senderInfo;
        message.eType = 0;
        message.iCharmLevel = focusedUser.iCharmLevel;
        message.iRichLevel = focusedUser.iRichLevel;
        message.lRoomId = roomId;

        // The string takes two arguments: the follower's nick, then the owner's nick.
        message.sContent = ResourceUtils.getFormattedString(R.string.room_who_focus_who,
                new Object[]{focusedUser.sNick, ownerInfo.sNickName});

        // Dispatch the message
        dispatchRoomMessage(new RoomMessageBus.RoomMessageEvent(message));
    }


    /**
     * A true argument locks the right drawer closed and hides liteOpenLayout; false unlocks the
     * drawer and shows the layout. refreshRoomInfoViews passes !isCurrentRoomOpen, so an open room
     * gets false, an unlocked drawer and a visible layout.
     */
    private void updateLiteOpenVisibility(boolean visible) {
        if (getActivity() == null) return;

        RoomInfo info = RoomManagerUtils.getCurrentRoom();
        // With no room loaded, or in a game communication room, the argument is overridden to
        // true, so the drawer stays locked.
        if (info == null || RoomManagerUtils.isGameCommunicationRoom(roomId)) {
            visible = true;
        }


        // The drawer lives in VoiceChatActivity; under any other host only the layout changes.
        if (getActivity() instanceof VoiceChatActivity) {
            ((VoiceChatActivity) getActivity()).setDrawerLockMode(visible
                    ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED
                    : DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.END);
        }

        if (liteOpenLayout != null) {
            liteOpenLayout.setVisibility(visible
                    ? View.GONE
                    : View.VISIBLE);
        }
    }

    /**
     * Posts content to the barrage as a line from the room owner, using the owner's avatar,
     * bubble, titles and levels. It does nothing when owner info is not loaded.
     */
    private void sendLocalMessage(String content) {

        RoomUserInfo ownerInfo = RoomManagerUtils.getCurrentOwnerInfo();
        if (ownerInfo == null) {
            return;
        }

        // Build Sender Info.
        SenderInfo senderInfo = new SenderInfo();
        senderInfo.lUid = ownerInfo.lUid;
        senderInfo.avatar = ownerInfo.sAvatar;
        senderInfo.chatBubbleId = ownerInfo.chatBubbleId;
        senderInfo.sNickName = ownerInfo.sNickName;
        senderInfo.aristocracyLevel = ownerInfo.aristocracyLevel;
        senderInfo.aristocracyIcon = ownerInfo.aristocracyIcon;
        senderInfo.displayTitles = ownerInfo.displayTitles;

        // Build message notice
        MessageNotice message = new MessageNotice();
        message.tUserInfo = senderInfo;
        message.eType = 0;
        message.iCharmLevel = ownerInfo.iCharmLevel;
        message.iRichLevel = ownerInfo.iRichLevel;
        message.lRoomId = roomId;

        message.sContent = content;

        // Dispatch the message
        dispatchRoomMessage(new RoomMessageBus.RoomMessageEvent(message));
    }

    @Override
    public void onRoomRank(RoomRankThree roomRankInfo) {

    }

    /**
     * Shows the not_enough_pay dialog with 15 dp text in #212121; the recharge button opens the
     * recharge page and cancel closes it. A null event shows nothing.
     */
    public void showInsufficientBalanceDialog(GiftEvents.InsufficientEvent event) {
        if (getActivity() == null) return;
        if (event != null) {

            DialogBuilder.create(getActivity())
                    .setMessage(getString(R.string.not_enough_pay))
                    .configText(new com.mylhyl.circledialog.callback.ConfigText() {
                        @Override
                        public void onConfig(TextParams params) {
                            // The size comes from the dp15 dimension resource, so it is in pixels
                            // for the current screen density.
                            params.textSize = Utils.getApp().getResources()
                                    .getDimensionPixelSize(R.dimen.dp15);
                            params.textColor = Color.parseColor("#212121");
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), (View.OnClickListener) null)
                    .setPositiveButton(getString(R.string.recharge), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityLauncher.openRecharge(getActivity(), null);
                        }
                    })
                    .configPositive(DialogBuilder.BUTTON_STYLE_POSITIVE)
                    .show();
        }
    }

    /**
     * Builds the same dialog as showInsufficientBalanceDialog, for callers that deliver the event
     * here.
     */
    public void onInsufficientBalance(GiftEvents.InsufficientEvent event) {
        if (getActivity() == null) return;
        if (event != null) {

            DialogBuilder.create(getActivity())
                    .setMessage(getString(R.string.not_enough_pay))
                    .configText(new com.mylhyl.circledialog.callback.ConfigText() {
                        @Override
                        public void onConfig(TextParams params) {
                            params.textSize = Utils.getApp().getResources()
                                    .getDimensionPixelSize(R.dimen.dp15);
                            params.textColor = Color.parseColor("#212121");
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), (View.OnClickListener) null)
                    .setPositiveButton(getString(R.string.recharge), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityLauncher.openRecharge(getActivity(), null);
                        }
                    })
                    .configPositive(DialogBuilder.BUTTON_STYLE_POSITIVE)
                    .show();
        }
    }

    /**
     * Seat id -1 means the owner seat; any other id redraws the whole guest grid, not only that
     * seat.
     */
    public void refreshSeat(int seatId) {
        if (getActivity() == null) return;
        if (seatId == -1) {
            refreshOwnerSeat();
        } else {
            refreshSeats();
        }
    }

    /**
     * History is replayed only once per fragment instance. historyPending is set in onCreate and
     * cleared after the first non-empty list. Items are dispatched with needScroll = false and null
     * items are skipped.
     */
    @Override
    public void onHistoryMessages(List<RoomHistoryMsgItem> msgList) {
        if (getActivity() == null) return;
        if (msgList != null && msgList.size() > 0) {
            if (historyPending) {
                for (RoomHistoryMsgItem item : msgList) {
                    if (item == null) continue;
                    MessageNotice historyNotice = new MessageNotice();
                    historyNotice.tUserInfo = new SenderInfo();
                    historyNotice.tUserInfo.lUid = item.getUserId();
                    historyNotice.tUserInfo.sNickName = item.getNick();
                    historyNotice.tUserInfo.avatar = item.getAvatar();
                    historyNotice.tUserInfo.aristocracyLevel = item.getAristocracyLevel();
                    historyNotice.tUserInfo.aristocracyIcon = item.getAristocracyIcon();
                    historyNotice.tUserInfo.chatBubbleId = item.getChatBubbleId();
                    historyNotice.tUserInfo.displayTitles = item.displayTitles;
                    historyNotice.iCharmLevel = item.getCharmLevel();
                    historyNotice.iRichLevel = item.getRichLevel();
                    historyNotice.lRoomId = roomId;
                    historyNotice.eType = item.getType();

                    historyNotice.sContent = item.getContent();

                    RoomMessageBus.RoomMessageEvent event =
                            new RoomMessageBus.RoomMessageEvent(historyNotice);
                    event.needScroll = false;
                    dispatchRoomMessage(event);
                }
                historyPending = false;
            }
        }

        // Runs even for an empty list or history already replayed, so the welcome still appears
        // once; AppState.welcomeSent keeps it to one post.
        sendRoomWelcomeIfNeeded();
    }

    /**
     * value -1 refreshes the owner's mic icon; any other value is the guest seat index to refresh.
     */
    public void onMicStateUpdate(ChatRoomModels.IntHolder intObj) {
        if (getActivity() == null) return;
        if (intObj != null) {
            if (intObj.value == -1) {
                ownerSeat.updateMicState();
            } else {
                seatLayout.setMicState(intObj.value);
            }
        }

    }

    public void onMicButtonEvent(RoomEvents.RoomStateChangedEvent event) {
        if (getActivity() == null) return;
        if (event != null && barrageView != null) {
            barrageView.updateMicButton();
        }
    }

    /**
     * Looks up every view field once. It must run before setupListeners and any refresh method,
     * which dereference these fields.
     */
    private void findViews() {
        if (getActivity() == null) return;
        dialogBuilder = DialogBuilder.create(getActivity());

        broadcastView = (RoomBroadcastView) findViewById(R.id.room_bd_view);
        roomHeadView = findViewById(R.id.chatroom_head);
        mainContent = findViewById(R.id.chatroom_maincontent);

        // room head
        roomNumLayout = (LinearLayout) findViewById(R.id.chat_room_num_rl);
        ownerSeat = (ChatOwnerSeat) findViewById(R.id.chat_room_seat_admin);
        roomNumText = (TextView) findViewById(R.id.chat_room_num);
        moreButton = (ImageView) findViewById(R.id.chat_room_more);
        noticeContainer = findViewById(R.id.view_chat_notice_container);
        mmidText = (TextView) findViewById(R.id.chat_room_mmid);

        ownerNameText = (TextView) findViewById(R.id.tv_chatroom_head_owername);
        focusButton = findViewById(R.id.btn_chatroom_head_focus);

        coverContainer = findViewById(R.id.chat_room_ll_cover);
        voiceBackground = findViewById(R.id.voice_bg);
        roomTypeText = (TextView) findViewById(R.id.chat_room_type);
        mixAudioView = (MixAudioControlView) findViewById(R.id.view_mix_audio_view);

        coverImage = (ImageView) findViewById(R.id.chat_room_ll);

        // seat list
        seatLayout = (ChatSeatViewLayout) findViewById(R.id.chat_room_guest_list);
        giftLayout = (GiftViewLayout) findViewById(R.id.chat_room_gift_layout);

        // barrage
        barrageView = (BarrageView) findViewById(R.id.chat_msg_fragment);
        // The input helper needs the host to be a BaseActivity and gets the barrage so sent
        // messages can reach it.
        inputHelper = new RoomInputHelper(((BaseActivity) getActivity()),
                findViewById(R.id.chatroom_input_container),
                (ChatInputView) findViewById(R.id.chatroom_input), barrageView);

        backButton = findViewById(R.id.comm_live_back_btn);
        titleText = (TextView) findViewById(R.id.comm_live_title);

        normalEnterExitView = (NormalEnterExitView) findViewById(R.id.view_normal_enter_exit);
        specialEnterExitView = (SpecialEnterExitView) findViewById(R.id.view_special_enter_exit);

        liteOpenLayout = findViewById(R.id.chat_room_lite_open_ly);

        onlineCountText = (TextView) findViewById(R.id.online_count);

    }

    /**
     * The owner just unmutes their own seat and sends no request. Other users fetch the profile of
     * the uid from getMostLikedUid, when it is above 0. The response's eRela is stored as the room
     * mode, and the owner seat and scheduled refreshes follow it.
     */
    private void loadOwnerProfile() {
        if (ownerSeat == null) {
            return;
        }
        if (getActivity() == null) return;

        // The owner never fetches their own relation, so the room mode is not set from a profile
        // in that case.
        if (RoomManagerUtils.isCurrentRoomOwner()) {
            ownerSeat.updateMute(true);
            return;
        }

        // A uid of 0 or less skips the request entirely, so the room mode keeps its previous
        // value.
        long mmId = RoomManagerUtils.getMostLikedUid(RoomManagerUtils.getCurrentRoom());
        if (mmId > 0) {
            addObserver(
                    MaiMaiAgent.userProfile(UserInfoHelper.getUid2(), mmId)
                            .subscribeWith(new HttpObserver<HttpResponse<GetUsrCardRsp>>() {
                                @Override
                                protected void onFailure(BaseException e) {
                                    e.printStackTrace();
                                }

                                @Override
                                protected void onSuccess(HttpResponse<GetUsrCardRsp> response) {
                                    Logger.tag("MaiMaiAgent").info("/user/profile %s",
                                            response);
                                    if (response.data != null) {
                                        // The stored mode is what MSG_FOCUS_ME later reads to
                                        // decide whether to prompt.
                                        RoomManagerUtils.setRoomMode(response.data.eRela);

                                        // Refresh owner seat.
                                        if (ownerSeat != null) {
                                            ownerSeat.refreshUserInfo();
                                        }
                                        // A seat refresh is scheduled unless eRela is 2 or 3; a
                                        // state refresh is always scheduled.
                                        if (response.data.eRela != 2 && response.data.eRela != 3) {
                                            RoomEnterManager.getInstance().scheduleSeatRefresh();
                                        }
                                        RoomEnterManager.getInstance().scheduleStateRefresh();
                                    }
                                }
                            })
            );
        }
    }

    /**
     * Redraws every part of the room that depends on RoomInfo, in this order: online count, owner
     * seat, guest grid, cover, header, mix audio, then the lite-open layout and drawer lock.
     */
    private void refreshRoomInfoViews() {
        if (getActivity() == null) return;

        if (RoomManagerUtils.getCurrentRoom() == null || getActivity() == null) {
            return;
        }
        // totalNum is the figure shown, not the number of listed users.
        setOnlineCount(RoomManagerUtils.getCurrentRoom().totalNum);

        refreshOwnerSeat();
        refreshSeats();

        // reload cover image
        loadCover(null);

        updateRoomHeader();

        resumeMixAudio();

        updateLiteOpenVisibility(!RoomManagerUtils.isCurrentRoomOpen());
    }

    /**
     * -1 is passed as the second argument on every guest-grid refresh in this class.
     */
    private void refreshSeats() {
        if (getActivity() == null) return;
        RoomInfo info = RoomManagerUtils.getCurrentRoom();
        if (seatLayout != null) {
            seatLayout.updateRoomInfo(info, -1);
        }
    }

    /**
     * Pushes the current room and its lock flag into the owner seat.
     */
    private void refreshOwnerSeat() {
        if (getActivity() == null) return;

        if (ownerSeat != null) {
            ownerSeat.setRoomInfo(RoomManagerUtils.getCurrentRoom());
            ownerSeat.setRoomLock(RoomManagerUtils.getCurrentRoom().bLocked);
        }
    }

    /**
     * Gives an empty notice the room_welcome_to_this_room text, written into the RoomInfo object
     * that getCurrentRoom returns.
     */
    private void fillDefaultNotice() {
        if (getActivity() == null) return;
        RoomInfo mRoomInfo = RoomManagerUtils.getCurrentRoom();
        if (mRoomInfo == null) {
            return;
        }

        if (StringUtils.isEmpty((CharSequence) mRoomInfo.sNotice)) {
            mRoomInfo.sNotice = ResourceUtils.getString(R.string.room_welcome_to_this_room);
        }
    }

    /**
     * The welcome is posted at most once while AppState.welcomeSent stays true.
     */
    private void sendRoomWelcomeIfNeeded() {
        if (getActivity() == null) return;
        if (!AppState.welcomeSent) {
            sendRoomWelcome();
        }
    }

    /**
     * Wires the views that findViews found: the owner seat gets its header views, the input gets
     * its interceptor, and the buttons get their handlers. It ends by binding the banner listeners
     * and building the gift animation view, which later queue playback depends on.
     */
    private void setupListeners() {
        ownerSeat.setNickNameTv(ownerNameText);
        ownerSeat.setFocusView((ImageView) focusButton);
        ownerSeat.setHostTaskView((HostTaskView) findViewById(R.id.hosttask_owner));
        ownerSeat.setLikeValueView((ChatLikeValueView) findViewById(R.id.likevalue_owner));

        EnterRoomHelper.adjustTopMargin(roomHeadView);

        // Sending is allowed when the user's aristocracy level permits room images. Otherwise a
        // dialog offers the aristocracy page and the send is refused.
        inputHelper.setSendInterceptor(new ChatInputView.SendInterceptor() {
            @Override
            public boolean canSend() {
                if (AristocracyUtils.canSendRoomImage(AppState.userInfo.get().aristocracyLevel)) {
                    return true;
                }

                DialogBuilder.create(getActivity())
                        .setMessage(ResourceUtils.getString(R.string.knight_can_send_room_img))
                        .configPositive(DialogBuilder.BUTTON_STYLE_POSITIVE)
                        .setNegativeButton(ResourceUtils.getString(R.string.cancel), (View.OnClickListener) null)
                        .setPositiveButton(ResourceUtils.getString(R.string.go), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ActivityLauncher.openWebView(getActivity(),
                                        getString(R.string.aristocracy),
                                        AristocracyUtils.getAristocracyUrl(1), null);
                            }
                        })
                        .show();

                return false;
            }
        });

        // Gallery and camera picking are handled by VoiceChatActivity; the emoji button needs
        // nothing here.
        inputHelper.setInputActionListener(new RoomInputHelper.InputActionListener() {
            @Override
            public void onGalleryClick() {
                if (getActivity() instanceof VoiceChatActivity) {
                    ((VoiceChatActivity) getActivity()).pickPhotoFromGallery();
                }
            }

            @Override
            public void onCameraClick() {
                if (getActivity() instanceof VoiceChatActivity) {
                    ((VoiceChatActivity) getActivity()).takePhotoFromCamera();
                }
            }

            @Override
            public void onEmojiClick() {
            }
        });
        // Debounced through the shared stamp. With an accepted tap at 10 000 ms, a tap at 10 600
        // ms is ignored and one at 11 100 ms opens the menu. The stamp moves only on accepted
        // taps.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                showMoreMenu();
            }
        });
        // Shares the current room. Any Throwable from the share call becomes a failed toast, and
        // the analytics event is logged only after the share call returns.
        findViewById(R.id.chat_room_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RoomInfo info = RoomManagerUtils.getCurrentRoom();
                if (info == null) return;

                try {
                    ShareUtils.Companion.share(getActivity(), info);
                    AnalyticsTracker.getInstance().logEvent2("share_room_click");
                } catch (Throwable t) {
                    ToastUtils.showToast(R.string.failed);
                }
            }
        });
        // Opens the left drawer, debounced with the same shared stamp.
        roomNumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                if (getActivity() instanceof VoiceChatActivity) {
                    ((VoiceChatActivity) getActivity()).openLeftDrawer();
                }
            }
        });
        // Opens the room's share page in a web view, with the current room id.
        noticeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                ActivityLauncher.openRoomWebPage(getActivity(), null,
                        RoomPermissions.getRoomShareUrl(RoomManagerUtils.getCurrentRoom()),
                        RoomManagerUtils.getRoomId());
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof VoiceChatActivity) {
                    getActivity().onBackPressed();
                }
            }
        });


        // Starts the seat grid and the owner's focus button from a reset state before any room
        // info arrives.
        if (seatLayout != null) {
            seatLayout.resetSeats();
        }

        if (ownerSeat != null) {
            ownerSeat.refreshFocusVisibility();
        }

        setEmptyView(mainContent);

        // A tap on the mix control opens the mix screen with the room cover, but only once a room
        // is loaded.
        mixAudioView.setMixAudioDelegate(new MixAudioDelegate() {
            @Override
            public void onMixAudioClick() {
                if (RoomManagerUtils.getCurrentRoom() != null) {
                    ActivityLauncher.openMixAudio(getActivity(), mixAudioView,
                            RoomManagerUtils.getCurrentRoom().sCoverUrl);
                }
            }
        });

        mixAudioView.resume();

        // The barrage gets the input helper before its chat list is set up.
        barrageView.setRoomInputHelper(inputHelper);
        barrageView.initChatList();

        // Hidden until refreshRoomInfoViews decides from the room state.
        liteOpenLayout.setVisibility(View.GONE);
        liteOpenLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof VoiceChatActivity) {
                    ((VoiceChatActivity) getActivity()).openRightDrawer();
                }
            }
        });

        bindAnimationListeners();

        initGiftAnimation();
    }

    private void showRoomSettingsDialog() {
        if (getActivity() == null) return;
        RoomDescDialog.newInstance()
                .show(getActivity());
    }

    /**
     * Builds the more-menu by role. When isSelfInRoomMix is true the menu has clear, heart-clear
     * when likes are enabled, edit theme, lock or unlock, the sub-room switch for aristocrats when
     * subState is non-zero, and exit. Admins and receptionists get admin-only clear items, then
     * edit theme, report and exit. Everyone else gets exit and report.
     */
    private void showMoreMenu() {
        if (getActivity() == null) return;
        if (dialogBuilder == null) {
            return;
        }
        RoomInfo info = RoomManagerUtils.getCurrentRoom();

        List<com.mylhyl.circledialog.params.ItemParams> prompts = new ArrayList<>();

        // The first branch offers the full room controls; the second and third depend on admin and
        // receptionist rights.
        if (EnterRoomHelper.isSelfInRoomMix()) {
            prompts.add(RoomMenuFactory.oneKeyClearItem());
            if (info.likeFeatureEnabled) {
                prompts.add(RoomMenuFactory.clearHeartItem());
            }

            prompts.add(RoomMenuFactory.editThemeItem());

            if (info.bLocked) {
                prompts.add(RoomMenuFactory.unlockItem());
            } else {
                prompts.add(RoomMenuFactory.lockItem());
            }

            // The switch appears only when subState is non-zero, and it shows as checked only when
            // subState is 1.
            if (info.subState != 0 && AristocracyUtils
                    .isAristocrat(AppState.userInfo.get().aristocracyLevel)) {
                com.mylhyl.circledialog.params.ItemParams subRoomItem = RoomMenuFactory.subRoomItem();
                subRoomItem.setShowSwitch(true);
                if (info.subState == 1) {
                    subRoomItem.setSwitchChecked(true);
                } else {
                    subRoomItem.setSwitchChecked(false);
                }

                prompts.add(subRoomItem);
            }

            prompts.add(RoomMenuFactory.exitItem());

        } else {
            // Receptionists who are not admins get edit theme, report and exit, without the clear
            // items.
            if (RoomPermissions.isRoomAdmin(info, UserInfoHelper.getUid2())
                    || RoomPermissions.isReceptionistUid(info, UserInfoHelper.getUid2())) {
                if (RoomPermissions.isRoomAdmin(info, UserInfoHelper.getUid2())) {
                    prompts.add(RoomMenuFactory.oneKeyClearItem());
                }

                if (info.likeFeatureEnabled && RoomPermissions
                        .isRoomAdmin(info, UserInfoHelper.getUid2())) {
                    prompts.add(RoomMenuFactory.clearHeartItem());
                }

                prompts.add(RoomMenuFactory.editThemeItem());
                prompts.add(RoomMenuFactory.reportItem());
                prompts.add(RoomMenuFactory.exitItem());
            } else {
                // Exit comes before report for ordinary users, the reverse of the staff order.
                prompts.add(RoomMenuFactory.exitItem());
                prompts.add(RoomMenuFactory.reportItem());
            }
        }


        // The previous menu is closed before a new builder replaces it.
        dialogBuilder.dismiss();
        dialogBuilder = DialogBuilder.createListBuilder(getActivity());

        dialogBuilder
                .setItems(prompts, new ChatRoomItemClickListener(this))
                .setNegative(getString(R.string.cancel), (View.OnClickListener) null);

        // Items do not close the dialog themselves; ChatRoomItemClickListener decides when it
        // closes.
        dialogBuilder.getCircleParams().itemsParams.dismissOnItemClick = false;

        dialogBuilder.show();
    }

    /**
     * Replaces any open OpenRoomDialog2. Unlike the error dialog, show can fail if state has
     * already been saved.
     */
    private void showMessageDialog() {
        if (getActivity() == null) return;
        if (messageFragment != null) {
            messageFragment.dismissAllowingStateLoss();
        }

        messageFragment = OpenRoomDialog2.newInstance();
        messageFragment.show(getActivity().getSupportFragmentManager(), "MessageDialog");
    }

    /**
     * Game communication rooms never get this dialog. iDescTime 0 opens it in name-setting mode,
     * with name and type cleared; any other value opens it with the current values.
     */
    private void showEditRoomDialog() {
        if (getActivity() == null) return;
        if (RoomManagerUtils.isCurrentRoomGameCommunication()) {
            return;
        }

        if (RoomManagerUtils.getCurrentRoom() != null) {
            boolean editMode = RoomManagerUtils.getCurrentRoom().iDescTime == 0;
            showEditRoomInfoDialog(editMode);
        }
    }

    /**
     * Empties the banner queue and stops both views.
     */
    private void clearEnterExitAnimations() {
        if (getActivity() == null) return;
        if (enterExitQueue != null) {
            enterExitQueue.clear();
        }

        if (normalEnterExitView != null) {
            normalEnterExitView.clearAnimation();
        }
        if (specialEnterExitView != null) {
            specialEnterExitView.reset();
        }

    }

    /**
     * Reshows the gift button and updates the mic button on every resume.
     */
    private void resumeBarrage() {
        if (getActivity() == null) return;
        if (barrageView != null) {
            barrageView.showGiftButton();
            barrageView.updateMicButton();
        }
    }

    /**
     * Sent on every resume, so recharge data is rechecked after returning from other screens.
     */
    private void postRechargeEvent() {
        if (getActivity() == null) return;
        if (presenter != null) {
            presenter.onRechargeEvent(new RechargeEvent());
        }
    }

    /**
     * When isShowMixPlay holds for this room and the control exists, it calls play(0); otherwise
     * it resumes the control.
     */
    private void resumeMixAudio() {
        if (getActivity() == null) return;
        if (EnterRoomHelper.isShowMixPlay(roomId)) {
            if (mixAudioView != null) {
                mixAudioView.play(0);
                return;
            }
        }
        resumeMixAudioIfNeeded(true);
    }

    /**
     * Same choice as resumeMixAudio, but continues playback with resumePlayback instead of
     * play(0).
     */
    private void resumeMixAudioPlayback() {
        if (getActivity() == null) return;
        if (EnterRoomHelper.isShowMixPlay(roomId)) {
            if (mixAudioView != null) {
                mixAudioView.resumePlayback();
                return;
            }
        }
        resumeMixAudioIfNeeded(true);
    }

    /**
     * Pauses the mix control when isShowMixPlay holds for this room.
     */
    private void pauseMixAudio() {
        if (getActivity() == null) return;
        if (mixAudioView != null) {
            if (EnterRoomHelper.isShowMixPlay(roomId)) {
                if (mixAudioView != null) {
                    mixAudioView.pause();
                    return;
                }
            }
            resumeMixAudioIfNeeded(true);
        }
    }

    /**
     * Refreshes the owner mic icon and the guest focus views; it runs once the view is created.
     */
    private void refreshSeatLayouts() {
        if (getActivity() == null) return;
        if (ownerSeat != null) {
            ownerSeat.updateMicState();
        }

        if (seatLayout != null) {
            seatLayout.refreshFocusViews();
        }
    }

    /**
     * Only hides the input when it exists.
     */
    public void tryLazyLoad() {
        if (getActivity() == null) return;

        if (inputHelper != null) {
            // Hide input if needed.
            inputHelper.hideInput();
        }
    }

    /**
     * Exiting is done by VoiceChatActivity; under any other host, or with no activity, nothing
     * happens.
     */
    public void closeRoom() {
        if (getActivity() instanceof VoiceChatActivity) {
            ((VoiceChatActivity) getActivity()).exitRoom();
        }
    }

    public void refreshRoom() {
        if (getActivity() == null) return;
        refreshRoomInfoViews();
    }

    public void refreshSeatLayout() {
        if (getActivity() == null) return;
        refreshSeats();
    }

    public void refreshOnlineCount() {
        if (getActivity() == null) return;
        if (RoomManagerUtils.getCurrentRoom() != null) {
            setOnlineCount(RoomManagerUtils.getCurrentRoom().totalNum);
        }
    }

    /**
     * Stage means owner or on a seat. The voice engine's quality profile is chosen from that, from
     * whether mix audio is on, and from the room's sound quality setting.
     */
    public void updateAudioMode() {
        if (getActivity() == null) return;
        boolean isPlaying = MixManager.getInstance().isMixEnabled();
        boolean stage = RoomManagerUtils.isCurrentRoomOwner() || RoomManagerUtils.isCurrentUserOnSeat();

        OpenCallManager.getInstance().changeSQ(stage, isPlaying,
                RoomPermissions.getRoomSoundQuality(RoomManagerUtils.getCurrentRoom()));
    }

    /**
     * Always uses the owner-room fetch for roomId.
     */
    public void refreshRoomUsers() {
        if (getActivity() == null) return;
        presenter.fetchOwnerRoom(roomId);
    }

    /**
     * Fills the default notice, sets the title when there is a name, writes the ID line and shows
     * the type label only when the type has a name.
     */
    public void updateRoomHeader() {
        if (getActivity() == null) return;

        RoomInfo mRoomInfo = RoomManagerUtils.getCurrentRoom();
        if (mRoomInfo == null) {
            return;
        }

        fillDefaultNotice();

        // An empty name leaves the previous title in place.
        if (!TextUtils.isEmpty(mRoomInfo.sName)) {
            setRoomTitle(ChatTextFormatter.format(mRoomInfo.sName));
        }

        String type;
        if (RoomManagerUtils.getCurrentRoom() != null) {
            type = RoomPermissions.getRoomTypeName(RoomManagerUtils.getCurrentRoom().eType);
        } else {
            type = "";
        }
        // The prefix uses a full-width colon.
        String roomNum = "ID：" + RoomManagerUtils.getRoomNoString(mRoomInfo);
        Logger.tag(TAG).info("type  " + type + " mRoomInfo.eType " + mRoomInfo.eType);
        mmidText.setText(roomNum);

        // Room types with no name hide the label instead of showing an empty chip.
        if (TextUtils.isEmpty(type)) {
            roomTypeText.setVisibility(View.GONE);
        } else {
            roomTypeText.setVisibility(View.VISIBLE);
            roomTypeText.setText(type);
        }

    }

    public void onJoinRoomEvent(ChatRoomEvents.JoinRoomEvent event) {
    }

    public void onRoomSwitchEvent(ChatRoomEvents.RoomSwitchEvent event) {
    }

    public void onEmptyMarkerE(ChatRoomModels.EmptyMarkerE markerE) {

    }

    public void onEmptyMarkerJ(ChatRoomModels.EmptyMarkerJ markerJ) {

    }

    public void onRoomRefresh() {
    }

    /**
     * Routes room actions by code. 12006 opens the room message dialog, -12007 closes the room,
     * -12006 submits a password, and 10031 joins a seat. Any other code refetches the room.
     */
    public void onRoomEvent(int action, Object extras) {
        if (getActivity() == null) return;
        if (action == 12006) {
            showMessageDialog();
        } else if (action == -12007) {
            closeRoom();
        } else if (action == -12006) {
            // extras must be the password String. On success the room id and password are stored
            // as AppState.entryPair, and both outcomes go through onRoomInfoEvent as if they were
            // a normal room info reply.
            addObserver(
                    MaiMaiAgent.inputRoomPw(roomId, (String) extras)
                            .subscribeWith(new HttpObserver<HttpResponse<GetRoomInfoRsp>>() {
                                @Override
                                protected void onFailure(BaseException e) {
                                    // Update the UI
                                    onRoomInfoEvent(new ChatRoomEvents.RoomEvent(null, e));
                                }

                                @Override
                                protected void onSuccess(HttpResponse<GetRoomInfoRsp> response) {

                                    // Update the room password
                                    AppState.entryPair = new EntryPair(roomId, (String) extras);

                                    // Update the UI
                                    onRoomInfoEvent(
                                            new ChatRoomEvents.RoomEvent(response.data, null));
                                }
                            }));
        } else if (action == 10031) {
            // extras must be an Integer holding the seat index, or the cast throws.
            presenter.joinSeat(getActivity(), roomId, ((Integer) extras).intValue());
        } else {
            // Unknown actions fall back to a plain refetch of the room.
            presenter.fetchRoom(roomId);
        }
    }

    /**
     * Error path: the codes in handleRoomError come first. If none of them applies, errors flagged
     * showServerMsg close the room, 12006 asks for the password again, and anything else shows a
     * MessageDialog with the error's message.
     */
    public void onRoomInfoEvent(ChatRoomEvents.RoomEvent event) {
        Logger.log("onRoomInfoEvent: event=%s", event);
        if (event == null || getActivity() == null) {
            return;
        }
        BaseException exception = event.error;
        if (exception != null) {
            // A false return means the code was not one of the room-closing codes.
            if (!handleRoomError(exception.getmErrCode())) {
                if (event.error.showServerMsg()) {
                    closeRoom();
                } else if (event.error.getmErrCode() == 12006) {
                    showErrorDialog(12006, BaseApplication.getAppString(R.string.error_password_input_again));
                } else {
                    showErrorDialog(event.error.getmErrCode(), event.error.getMessage());
                }
            }
        } else {
            GetRoomInfoRsp response = event.response;
            if (response != null) {
                RoomInfo info = response.tRoomInfo;
                // Success responses for a room other than AppState.currentRoomId are ignored. A
                // locked room stops here and shows the dialog instead of entering.
                if (info.lUid == AppState.currentRoomId) {
                    if (response.bLocked) {
                        showMessageDialog();
                    } else {
                        // The order matters. The room is stored as current and started before
                        // onRoomInfo redraws from RoomManagerUtils, and the barrage mic state
                        // follows.
                        EnterRoomHelper.setCurrentRoomInfo(info);
                        RoomEnterManager.getInstance().startRoom();
                        onRoomInfo(event.response.tRoomInfo);
                        if (barrageView != null) {
                            barrageView.refreshMicState(event.response.tRoomInfo);
                        }
                        // The gift guide shows when the showGiftGuide preference is true, or has
                        // never been written, since the default is true.
                        if (SpUtils.getBoolean(Utils.getApp(), "showGiftGuide", true) && getActivity() != null) {
                            SendGiftDialog.newInstance(RoomManagerUtils.getCurrentOwnerInfo(),
                                    RoomPermissions.getNotifyText(), true, 1)
                                    .show(getActivity());
                        }
                    }
                }
            }
        }
    }

    /**
     * For the owner, the flag sets the room mode to 3 when true and 0 when false, updates the
     * owner mute state and refreshes the barrage buttons. For anyone else only the guest focus
     * views refresh. Nothing happens while seatLayout is null, even for the owner.
     */
    public void onFocusStateChanged(ChatRoomModels.LongFlagHolder event) {
        if (getActivity() == null) return;
        if (event != null && seatLayout != null) {
            // Owner uid check against the current room.
            if (RoomManagerUtils.isCurrentOwnerUid(event.id)) {
                if (event.flag) {
                    RoomManagerUtils.setRoomMode(3);
                } else {
                    RoomManagerUtils.setRoomMode(0);
                }
                if (ownerSeat != null) {
                    ownerSeat.updateMute(event.flag);
                }
                if (barrageView != null) {
                    barrageView.updateBottomButtons();
                }
            } else {
                seatLayout.refreshFocusViews();
            }
        }
    }

    /**
     * Filtered by room id here and again when the handler runs, so a notice dropped behind a room
     * change is not shown in the new room.
     */
    public void onFocusRoomOwner(FocusRoomOwnerNotify notify) {
        if (notify.roomId != RoomManagerUtils.getRoomId()) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = MSG_FOCUS_OWNER;
        msg.obj = notify;
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    /**
     * The prompt waits 2 s. The handler then shows room_focus_me only for non-owners whose room
     * mode is neither 2 nor 3.
     */
    public void onFocusMeEvent(RoomMessageBus.FocusMeEvent event) {
        if (event.roomId == roomId) {
            if (handler != null) {
                handler.sendEmptyMessageDelayed(MSG_FOCUS_ME, 2000L);
            }
        }
    }

    /**
     * After 2 s the handler either prompts the user to go on mic or marks the prompt pending when
     * seats are full.
     */
    public void onChatOnMicEvent(RoomMessageBus.ChatOnMicEvent event) {
        if (event.roomId == roomId) {
            if (handler != null) {
                handler.sendEmptyMessageDelayed(MSG_CHAT_ON_MIC, 2000L);
            }
        }
    }

    /**
     * Seat ids above -1 are real seats. For example, another user moving from seat 3 to -1 while a
     * mic prompt is pending sends the prompt at once. The current user moving from -1 to a seat
     * cancels it. Every notify is also passed to the barrage.
     */
    public void onSeatUserNotify(RoomSeatUserNotify notify) {
        if (notify.iOldSeatId > -1 && notify.iNewSeatId <= -1) {
            if (notify.tInfo != null && notify.tInfo.lUid != UserInfoHelper.getUid2()) {
                if (micNoticePending) {
                    micNoticePending = false;
                    if (handler != null) {
                        handler.sendEmptyMessage(MSG_CHAT_ON_MIC);
                    }
                }
            }
        } else if (notify.iOldSeatId <= -1 && notify.iNewSeatId > -1) {
            // Once the user is on a seat the pending prompt no longer applies.
            if (notify.tInfo != null && notify.tInfo.lUid == UserInfoHelper.getUid2()) {
                micNoticePending = false;
            }
        }

        // The barrage gets every seat change, whichever branch ran.
        if (barrageView != null) {
            barrageView.onSeatUserNotify(notify);
        }
    }

    /**
     * Attaches each task to the room user whose uid matches hostId, skipping hosts not found in
     * the room, then redraws both seat groups. A null task list changes nothing.
     */
    public void onHostTaskNotify(HostTaskNotify notify) {

        List<HostTask> hostTasks = notify.hostTasks;
        if (hostTasks == null) {
            return;
        }
        RoomUserInfo userInfo;
        for (HostTask hostTask : hostTasks) {
            userInfo = RoomManagerUtils.getUserInfoByUid(hostTask.hostId);
            if (userInfo == null) {
                continue;
            }
            userInfo.hostTask = hostTask;
        }
        refreshOwnerSeat();
        refreshSeats();
    }

    /**
     * Builds an EquipNotify from the send response and shows it as a barrage line. It needs a
     * sender and at least one accepter.
     */
    public void showMultiEquip(SendMultiEquipRsp rsp) {
        if (getActivity() == null) return;
        if (rsp != null && rsp.tAccepters != null && !rsp.tAccepters.isEmpty()) {
            if (rsp.tSender != null) {
                EquipNotify equipNotify = new EquipNotify(
                        rsp.tSender,
                        rsp.tAccepters,
                        rsp.iEquipId,
                        rsp.iEquipNum,
                        rsp.iAmount,
                        rsp.iEquipType
                );
                showEquipBarrage(equipNotify);
            }
        }
    }

    /**
     * On an OK response the online count is redrawn from the current room's totalNum, not from the
     * size of the returned user list. Failures are only logged.
     */
    public void onRoomUsersEvent(ChatRoomEvents.RoomUsersEvent event) {
        if (getActivity() == null) return;
        if (event != null) {
            GetRoomUsersRsp response = event.response;
            if (response != null && HttpResponse.isOk(response.eCode)) {
                List<RoomUsrListElem> roomUsers = event.response.vRoomUsers;
                if (roomUsers != null && roomUsers.size() != 0) {
                    setOnlineCount(RoomManagerUtils.getCurrentRoom().totalNum);
                } else {
                    List<RoomUsrListElem> users = event.response.vRoomUsers;
                    if (users != null && users.size() != 0) {
                        Logger.tag(TAG).d("getRoomUsersEvent: error");
                    } else {
                        setOnlineCount(RoomManagerUtils.getCurrentRoom().totalNum);
                    }
                }
            } else if (event.error != null) {
                Logger.tag(TAG).warn(event.error);
            }
        }
    }

    /**
     * An error with no response becomes a synthetic response that carries the error code, so
     * success and failure both go through the eCode handling below.
     */
    public void onEditRoomDescEvent(ChatRoomEvents.EditRoomDescEvent event) {
        if (getActivity() == null) return;
        if (event != null) {
            EditRoomDescRsp response = event.response;
            // Only a BaseException supplies a code; any other error falls to the code -1 toast.
            if (response == null && event.error instanceof BaseException) {
                response = new EditRoomDescRsp();
                response.eCode = ((BaseException) event.error).getmErrCode();
            }
            if (response != null) {
                // Success redraws all room views, since the edit can change the title, notice or
                // type.
                if (HttpResponse.isOk(response.eCode)) {
                    refreshRoomInfoViews();
                    ToastUtils.showToast(R.string.succeed);
                } else {
                    int eCode = response.eCode;
                    // 124 shows a dialog naming the rejected field: field 3 is the room note,
                    // anything else the title. Other refusals show the server's message. A
                    // failure without a code shows code "-1".
                    if (eCode == 124) {
                        String message = ResourceUtils.getFormattedString(R.string.black_code,
                                new Object[]{getString(event.from == 3 ? R.string.room_note
                                        : R.string.room_title)});
                        DialogBuilder.create(getActivity()).setMessage(message)
                                .setPositiveButton(BaseApplication.getAppString(R.string.confirm), null).show();
                    } else if (event.error == null || !((BaseException) event.error).showServerMsg()) {
                        String message = ErrorMessages.getSeatErrorMessage(eCode);
                        Logger.tag(TAG).d(eCode + "  " + message);
                        ToastUtils.showToast(message);
                    }
                }
            } else if (event.error != null) {
                ToastUtils.showToast(ResourceUtils.getFormattedString(R.string.comm_error_code, new Object[]{"-1"}));
            }
        }
    }

    public void onShowSqDialog(RoomUiEvents.OpenAudioQualityEvent event) {
        if (getActivity() == null) return;
        if (event != null) {
            showSqDialog();
        }
    }

    /**
     * Queues a normal enter banner and starts playback only when none is showing. With three
     * enters in a row, the first plays and the other two wait; each animation end pulls the next.
     */
    public void onUserEnter(ChatRoomEvents.UserEnterEvent event) {
        if (getActivity() == null) return;
        enterExitQueue.addLast(new EnterExitItem(0L, event.nick, event.level, 0, 0, event.effectId));
        if (!enterExitShowing) {
            playNextEnterExit();
            Logger.tag(TAG).info("onAddUserEnterMsg(%s,%d) startEnterExitAnimation",
                    new Object[]{event.nick, Integer.valueOf(event.level)});
        } else {
            Logger.tag(TAG).info("onAddUserEnterMsg(%s,%d) onlyAdd",
                    new Object[]{event.nick, Integer.valueOf(event.level)});
        }
    }

    /**
     * Same queueing as onUserEnter, but the item takes the event's effect name and uses the fourth
     * and fifth arguments shown here.
     */
    public void onSpecialUserEnter(ChatRoomEvents.SpecialUserEnterEvent event) {
        if (getActivity() == null) return;
        enterExitQueue.addLast(new EnterExitItem(0L, event.nick, event.level, 0, 1, event.effectId,
                event.effectName));
        if (!enterExitShowing) {
            playNextEnterExit();
            Logger.tag(TAG).info("onAddUserEnterMsg(%s,%d) startEnterExitAnimation",
                    new Object[]{event.nick, Integer.valueOf(event.level)});
        } else {
            Logger.tag(TAG).info("onAddUserEnterMsg(%s,%d) onlyAdd",
                    new Object[]{event.nick, Integer.valueOf(event.level)});
        }
    }

    /**
     * Exit banners share the queue with enter banners, so enters and exits play in arrival order.
     */
    public void onUserExit(ChatRoomEvents.UserExitEvent event) {
        if (getActivity() == null) return;
        enterExitQueue.addLast(new EnterExitItem(0L, event.nick, event.level, 1, 0, 0));
        if (!enterExitShowing) {
            playNextEnterExit();
            Logger.tag(TAG).info("onAddUserExitMsg(%s,%d) startEnterExitAnimation",
                    new Object[]{event.nick, Integer.valueOf(event.level)});
        } else {
            Logger.tag(TAG).info("onAddUserExitMsg(%s,%d) startEnterExitAnimation",
                    new Object[]{event.nick, Integer.valueOf(event.level)});
        }
    }

    /**
     * Special exit, queued like the others.
     */
    public void onSpecialUserExit(ChatRoomEvents.SpecialUserExitEvent event) {
        if (getActivity() == null) return;
        enterExitQueue.addLast(new EnterExitItem(0L, event.nick, event.level, 1, 1, 0));
        if (!enterExitShowing) {
            playNextEnterExit();
            Logger.tag(TAG).info("onAddUserEnterMsg(%s,%d) startEnterExitAnimation",
                    new Object[]{event.nick, Integer.valueOf(event.level)});
        } else {
            Logger.tag(TAG).info("onAddUserEnterMsg(%s,%d) onlyAdd",
                    new Object[]{event.nick, Integer.valueOf(event.level)});
        }
    }

    /**
     * Skips null uids and hands each speaker to handleUserSpeak, which redraws on the handler's
     * thread.
     */
    public void onUsersSpeaking(List<Long> speakings) {
        if (getActivity() == null) return;
        if (speakings.size() <= 0) {
            return;
        }
        for (Long uid : speakings) {
            if (uid == null) {
                continue;
            }
            handleUserSpeak(uid.longValue());
        }
    }

    /**
     * Drops the banner when the user turned off all-room gifts or the gift id is unknown to
     * GiftUtil, then queues it.
     */
    public void onGiftAllRoomEvent(WholeServerGiftNotify onGiftAllRoomEvent) {
        if (onGiftAllRoomEvent == null) {
            return;
        }
        if (getActivity() == null) return;

        // The preference is checked before the gift lookup, so a muted feed never touches the gift
        // table.
        if (AppState.closeGiftAllRoom.get().booleanValue()) {
            Logger.tag(TAG).d("onGiftAllRoom close all room gift");
            return;
        }
        if (GiftUtil.findGiftById(onGiftAllRoomEvent.iGiftId) == null) {
            Logger.tag(TAG).d("onGiftAllRoom gift is null");
            return;
        }
        enqueueGiftAnimation(onGiftAllRoomEvent);
    }

    /**
     * Hands the multi-gift notify to the gift layer.
     */
    public void onGiftShowEvent(GiftEvents.MultiGiftSentEvent event) {
        if (event != null && getActivity() != null) {
            giftLayout.onGift(event.notify);
        }
    }

    /**
     * Posted to the gift layout's own queue, so it runs on the main thread after any pending
     * layout work.
     */
    public void onUserGiftEvent(GiftEvents.AccepterEvent event) {
        if (event != null && event.userInfo != null) {
            if (getActivity() == null) return;
            FrameLayout layout = giftLayout;
            if (layout != null) {
                RoomUserInfo user = event.userInfo;
                layout.post(new Runnable() {
                    @Override
                    public void run() {
                        giftLayout.onUserInfoReceived(user);
                    }
                });
            }
        }
    }

    /**
     * Copies each accepter's likeValue onto the matching owner and seat users in the current room,
     * then redraws both seat groups. Accepters that are not seated are ignored.
     */
    public void onMultiGiftEvent(GiftEvents.MultiGiftEvent event) {
        if (getActivity() != null) {
            MultiGiftNotify notify = event.notify;
            if (notify != null && notify.tAccepter != null) {
                if (RoomManagerUtils.getCurrentRoom() == null) {
                    return;
                }
                // The accepter list is cast to ArrayList, which requires the notify to carry that
                // type.
                ArrayList<RoomUserInfo> accepters = (ArrayList) event.notify.tAccepter;
                if (RoomManagerUtils.getCurrentRoom().tOwnerInfo != null) {
                    for (RoomUserInfo accepter : accepters) {
                        if (RoomManagerUtils.getCurrentRoom().tOwnerInfo.lUid == accepter.lUid) {
                            RoomManagerUtils.getCurrentRoom().tOwnerInfo.likeValue = accepter.likeValue;
                        }
                    }
                }
                if (RoomManagerUtils.getCurrentRoom().mSeatUserInfos != null) {
                    for (Map.Entry<Integer, RoomUserInfo> entry : RoomManagerUtils.getCurrentRoom().mSeatUserInfos
                            .entrySet()) {
                        RoomUserInfo seatUser = entry.getValue();
                        for (RoomUserInfo accepter : accepters) {
                            if (seatUser.lUid == accepter.lUid) {
                                seatUser.likeValue = accepter.likeValue;
                            }
                        }
                    }
                }
                refreshOwnerSeat();
                refreshSeats();
            }
        }
    }

    /**
     * Shows an equipment barrage line for other users' sends. The current user's own notification
     * is skipped; showMultiEquip builds the same kind of line from a SendMultiEquipRsp.
     */
    public void onEquipNotify(EquipNotify notify) {
        if (getActivity() == null) return;
        if (notify == null) {
            return;
        }
        RoomUserInfo sender = notify.tSender;
        if (sender == null) {
            return;
        }
        // Own uid check that skips the current user's own sends.
        if (sender.lUid == UserInfoHelper.getUid2()) {
            return;
        }
        showEquipBarrage(notify);
    }

    /**
     * The barrage is told first. Then the dice emoji goes on the operator's seat, and a barrage
     * line with the result is scheduled after it.
     */
    public void onSingleRandEvent(GiftEvents.SingleRandEvent event) {
        if (getActivity() == null) return;
        if (barrageView != null) {
            barrageView.onGiftNotify(event);
        }
        if (getActivity() == null) return;
        if (event != null) {
            GameSingleRandNotify rand = event.notify;
            if (rand != null) {
                // A seat index of -1 sends the emoji to the owner seat, and index 9 shows no seat
                // emoji. Any other index shows it on that guest seat. For example, an operator on
                // seat 4 with a type 1 emoji gets setSeatEmoji(4, emoji, randNum).
                int seatIndex = EnterRoomHelper.findSeatIndex(rand.tOPerator.lUid);
                EmojiItem emojiItem = EmojiRegistry.findById(event.notify.iEmojiId);
                if (emojiItem != null) {
                    // Type 0 emojis are shown without the random number; other types also pass
                    // iRandNum.
                    if (seatIndex == -1) {
                        if (emojiItem.type == 0) {
                            ownerSeat.showEmoji(emojiItem);
                        } else {
                            ownerSeat.showEmoji(emojiItem, event.notify.iRandNum);
                        }
                    } else if (seatIndex != 9) {
                        if (emojiItem.type == 0) {
                            seatLayout.setSeatEmoji(seatIndex, emojiItem);
                        } else {
                            seatLayout.setSeatEmoji(seatIndex, emojiItem, event.notify.iRandNum);
                        }
                    }
                    // The delayed barrage line is scheduled even when no seat showed the emoji.
                    showSingleRandMessage(event, emojiItem);
                }
            }
        }
    }

    /**
     * Opens the gift panel for the event's user. Uid 0 means the room owner. An open more-layout
     * in the barrage is closed first.
     */
    public void onOpenGiftDialog(GiftEvents.SingleUserEvent event) {
        if (getActivity() == null) return;
        RoomUserInfo receiver = event.userInfo;
        // 0 is read as no specific receiver.
        if (receiver.lUid == 0L) {
            receiver = RoomManagerUtils.getCurrentRoom().tOwnerInfo;
        }
        if (barrageView != null && barrageView.isMoreLayoutShowing()) {
            barrageView.hideMoreLayout();
        }
        SendGiftDialog.newInstance(receiver, RoomPermissions.getNotifyText(), event.enabled)
                .show(getActivity());
    }

    /**
     * With float permission it asks for the edit dialog, only while AppState.inVoiceRoom is true.
     * Without it, it requests the permission.
     */
    public void onFloatPermission(RoomEvents.FloatPermissionEvent event) {
        if (getActivity() == null) return;
        if (FloatPermissionHelper.getInstance().hasPermission(Utils.getApp())) {
            Logger.tag(TAG).d("showNoFloatPermissionDialog  showEditDialog");
            if (AppState.inVoiceRoom) {
                sendMessage(new RoomEvents.ShowEditDialogEvent());
            }
        } else {
            Logger.tag(TAG).d("showNoFloatPermissionDialog apply FloatPermission");
            if (getActivity() == null) return;
            FloatPermissionHelper.getInstance().requestPermission(getActivity());
        }
    }

    /**
     * Schedules the edit dialog when the room has no description time or AppState.editDialogFlag
     * is 1, the owner is absent, and none has been scheduled yet. A repeat within 200 ms replaces
     * the pending message instead of adding a second one.
     */
    public void onShowEditDialog(RoomEvents.ShowEditDialogEvent event) {
        if (getActivity() != null && handler != null) {
            RoomInfo info = RoomManagerUtils.getCurrentRoom();
            if (info == null) {
                Logger.tag(TAG).d(" showEditDialog with null roominfo");
                return;
            }
            // isInRoom is set here and cleared by leaveRoom, or by applyRoomInfo once the owner is
            // present.
            if ((info.iDescTime == 0 || AppState.editDialogFlag == 1) && !isInRoom
                    && RoomPermissions.isOwnerAbsent(info)) {
                isInRoom = true;
                handler.removeMessages(MSG_SHOW_EDIT_DIALOG);
                handler.sendEmptyMessageDelayed(MSG_SHOW_EDIT_DIALOG, 200L);
            }
            Logger.tag(TAG)
                    .d("showEditDialog iDescTime " + info.iDescTime + "  tRoomInfo.uid  " + info.lUid
                            + "  TvProperties.isHaveRoom" + isInRoom);
            // The flag is reset on every call, whether or not a dialog was scheduled.
            AppState.editDialogFlag = 0;
        }
    }

    /**
     * Hides the barrage while RoomDescDialog is open and restores it on dismiss, in the same way
     * as showDialogHidingBarrage.
     */
    public void onShowNoticeDialog(RoomEvents.NoticeDialogEvent event) {
        if (getActivity() != null) {
            if (handler != null) {
                handler.sendEmptyMessage(MSG_HIDE_BARRAGE);
                RoomDescDialog noticeDialog = RoomDescDialog.newInstance();
                noticeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                handler.sendEmptyMessage(MSG_SHOW_BARRAGE);
                            }
                        });
                noticeDialog.show(getActivity());
            }
        }
    }

    /**
     * When the panel closes, any preview playback stops, the barrage icon is refreshed and the
     * sound settings are applied.
     */
    public void onShowSoundEffect(RoomEvents.SoundEffectEvent event) {
        if (getActivity() == null) return;
        SoundEffectDialog dialog = new SoundEffectDialog(getActivity());
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                SoundEffectManager.get().closePlayBack();
                if (barrageView != null) {
                    barrageView.updateSoundEffectIcon();
                }
                SoundEffectManager.get().updateSoundConfig();
            }
        });
        dialog.showPanel();
    }

    /**
     * Stores the new type on the current room and redraws the header, so the type label follows.
     */
    public void onChangeRoomTypeNotify(ChangeRoomTypeNotify notify) {
        if (getActivity() == null) return;
        if (notify != null) {
            Logger.tag(TAG).d("onChangeRoomTypeNotify -- " + notify);
            RoomManagerUtils.setCurrentRoomType(notify.eType);
            updateRoomHeader();
        }
    }

    /**
     * Copies the user counts only for this room, but redraws the count either way from the current
     * room.
     */
    public void onParentRoomNumNotify(ParentRoomNumNotify notify) {
        if (getActivity() == null) return;
        if (notify != null) {
            Logger.tag(TAG).info("ParentRoomNumNotify " + notify);
            // A notify for another room leaves the stored counts unchanged.
            if (roomId == notify.roomId) {
                RoomManagerUtils.getCurrentRoom().iUsrNum = notify.iUsrNum;
                RoomManagerUtils.getCurrentRoom().totalNum = notify.totalNum;
            }
            setOnlineCount(RoomManagerUtils.getCurrentRoom().totalNum);
        }
    }

    /**
     * Passes 1 when the user may manage room users and 0 otherwise.
     */
    public void onGoUserManager(ChatRoomEvents.GoUserManagerEvent event) {
        if (getActivity() == null) return;
        Logger.tag(TAG).info("onGoUserManager.");
        int manageable = RoomPermissions.canManageUsers(RoomManagerUtils.getCurrentRoom()) ? 1 : 0;
        ActivityLauncher.openUserManager(getActivity(), roomId, manageable);
    }

    /**
     * The owner refreshes the owner seat mic icon; a seated user refreshes their own seat. An
     * unseated audience member changes nothing.
     */
    public void onMicStateRefresh(ChatRoomEvents.MicStateChangedEvent event) {
        if (getActivity() == null) return;
        if (RoomManagerUtils.isOwnerUid(RoomManagerUtils.getCurrentRoom(), UserInfoHelper.getUid2())) {
            if (ownerSeat != null) {
                ownerSeat.updateMicState();
            }
        } else {
            RoomSeatInfo info = RoomManagerUtils.getSeatInfoOfUser(UserInfoHelper.getUid2());
            if (info != null) {
                if (seatLayout != null) {
                    seatLayout.setMicState(info.iId);
                }
            }
        }
    }

    /**
     * Continues mix playback only when the event is present and the mix view exists.
     */
    public void onMixAudioResume(ChatRoomEvents.MixAudioResumeEvent event) {
        if (getActivity() == null) return;
        if (event == null) {
            return;
        }
        if (mixAudioView == null) {
            return;
        }
        resumeMixAudioPlayback();
    }

    /**
     * Both branches resume the mix control, and only when the view exists.
     */
    public void onStopMixByCode(ChatRoomEvents.StopMixByCodeEvent event) {
        if (getActivity() == null) return;
        Logger.tag(TAG).d("onStopMixByCode -- " + event.code);
        if (mixAudioView != null) {
            if (EnterRoomHelper.isShowMixPlay(roomId) && mixAudioView != null) {
                resumeMixAudioIfNeeded(true);
            } else {
                resumeMixAudioIfNeeded(true);
            }
        }
    }

    /**
     * Starts mix playback or resumes the control, then refreshes the barrage's bottom buttons.
     */
    public void onMixAudioPlay(ChatRoomEvents.MixAudioPlayEvent event) {
        if (getActivity() == null) return;
        if (event != null) {
            if (EnterRoomHelper.isShowMixPlay(roomId) && mixAudioView != null) {
                mixAudioView.play(0);
            } else {
                resumeMixAudioIfNeeded(true);
            }
            if (barrageView != null) {
                barrageView.updateBottomButtons();
            }
        }
    }

    /**
     * Explains how to get an activity gift. With no URL the dialog has one button; with a URL a
     * second button opens it in a web view.
     */
    public void onActivityGift(GiftEvents.ActivityGiftEvent event) {
        if (getActivity() == null) return;
        if (event == null) {
            return;
        }
        // isEmpty treats a null URL as empty.
        if (StringUtils.isEmpty((CharSequence) event.url)) {
            DialogBuilder.create(getActivity())
                    .setMessage(BaseApplication.getAppString(R.string.join_activity_to_get))
                    .setPositiveButton(BaseApplication.getAppString(R.string.know), null)
                    .configDialog(DialogBuilder.DEFAULT_STYLE)
                    .show();
        } else {
            DialogBuilder.create(getActivity())
                    .setMessage(BaseApplication.getAppString(R.string.join_activity_to_get))
                    .setNegativeButton(BaseApplication.getAppString(R.string.know), (View.OnClickListener) null)
                    .setPositiveButton(BaseApplication.getAppString(R.string.how_to_get), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!StringUtils.isEmpty((CharSequence) event.url)) {
                                ActivityLauncher.openWebView(getActivity(), "", event.url, null);
                            }
                        }
                    })
                    .configPositive(DialogBuilder.BUTTON_STYLE_POSITIVE)
                    .show();
        }
    }

    /**
     * Reshows the gift button when the panel reports back.
     */
    public void onGiftPanelEvent(GiftEvents.GiftPanelEvent event) {
        if (getActivity() == null) return;
        if (event != null) {
            if (barrageView != null) {
                barrageView.showGiftButton();
            }
        }
    }

    /**
     * The barrage applies the lock change itself.
     */
    public void onBarrageEvent(RoomEvents.RoomLockEvent event) {
        if (getActivity() == null) return;
        if (barrageView != null) {
            barrageView.onRoomLockChanged(event);
        }
    }

    /**
     * Opens the headwear dialog for the seated user; an event without a user is ignored.
     */
    public void onShowSeatHeadWare(ChatRoomEvents.ShowSeatHeadWareDialogEvent event) {
        if (getActivity() == null) return;
        RoomSeatUserInfo seatUserInfo = event.seatUserInfo;
        if (seatUserInfo == null) {
            return;
        }
        SeatHeadWareDialog.newInstance(seatUserInfo)
                .showAllowingStateLoss(getActivity().getSupportFragmentManager(), "SeatHeadWareDialog");
    }

    /**
     * Clears every chat line in the barrage.
     */
    public void onClearChatRoom(ClearChatRoomNotify notify) {
        if (getActivity() == null) return;
        if (barrageView != null) {
            barrageView.clearChatList();
        }
    }

    /**
     * Recomputes mic and room state after a silence change.
     */
    public void onVoiceStateEvent(SilentNotify event) {
        updateVoiceState();
    }

    /**
     * Maps send codes to feedback. 254 and 255 show a generic failure, 11000 opens the balance
     * dialog, and 302 shows the gift-count toast. Any other code shows the server's sMsg.
     */
    public void onSendMultiEquipRsp(SendMultiEquipRsp rsp) {
        int eCode = rsp.eCode;
        if (254 != eCode && 255 != eCode) {
            if (11000 == eCode) {
                showInsufficientBalanceDialog(new GiftEvents.InsufficientEvent());
            } else if (302 == eCode) {
                ToastUtils.showToast(R.string.gift_count_not_enough);
            } else {
                ToastUtils.showToast(rsp.sMsg);
            }
        } else {
            ToastUtils.showToast(R.string.failed);
        }
        // Checked separately: a 251 first shows sMsg through the else branch and then also hides
        // the resend countdown.
        if (251 == rsp.eCode) {
            onGiftSendFailed(new GiftEvents.SendFailedEvent());
        }
    }

    /**
     * Posts a SwitchEvent that says whether the current user is the owner or on a seat. It then
     * lifts a recorded remote mute on the owner, joins the voice channel, applies the room to the
     * views and loads extras. Staff get mix audio preloaded, and the owner's profile is fetched
     * last.
     */
    @Override
    public void onRoomInfo(RoomInfo info) {
        if (getActivity() == null) return;
        RoomUserInfo ownerInfo = info.tOwnerInfo;
        // Owners are checked first; other users are searched for in the seat map, where null
        // entries are skipped.
        if (ownerInfo != null && ownerInfo.lUid == UserInfoHelper.getUid2()) {
            SwitchEvent.post(true);
        } else {
            Map<Integer, RoomUserInfo> seatUsers = info.mSeatUserInfos;
            if (seatUsers != null) {
                boolean onSeat = false;
                for (Map.Entry<Integer, RoomUserInfo> entry : seatUsers.entrySet()) {
                    if (entry.getValue() != null && entry.getValue().lUid == UserInfoHelper.getUid2()) {
                        onSeat = true;
                        break;
                    }
                }
                SwitchEvent.post(onSeat);
            } else {
                SwitchEvent.post(false);
            }
        }
        // A remote mute on the owner recorded for this room is lifted both in RoomMuteManager and
        // in the voice engine.
        if (info != null && info.tOwnerInfo != null
                && RoomMuteManager.getInstance().isUidRemoteMuted(info.lUid, info.tOwnerInfo.lUid)) {
            RoomMuteManager.getInstance().removeMuteUid(info.lUid, info.tOwnerInfo.lUid);
            OpenCallManager.getInstance().muteRemoteAudioStream(info.tOwnerInfo.lUid, false);
        }
        // The channel is joined before the views are redrawn.
        RoomEnterManager.getInstance().joinChannel();
        applyRoomInfo(info);
        if (presenter != null) {
            presenter.loadRoomExtras(roomId);
        }
        if (barrageView != null) {
            barrageView.onRoomInfoChanged(info);
        }
        // Owners, admins and receptionists get mix audio preloaded, since the more-menu and mix
        // controls serve them.
        if (RoomManagerUtils.isOwnerUid(info, UserInfoHelper.getUid2())
                || RoomPermissions.isRoomAdmin(info, UserInfoHelper.getUid2())
                || RoomPermissions.isReceptionistUid(info, UserInfoHelper.getUid2())) {
            MixManager.getInstance().preload();
        }
        loadOwnerProfile();
    }

    /**
     * Passes the recharge config to the barrage when both exist.
     */
    @Override
    public void onRoomConfig(RoomConfig config) {
        if (barrageView != null && config != null) {
            barrageView.setFirstRecharge(config);
        }
    }


    /**
     * Shows the speaking ring on the handler's thread. The owner's ring shows only when the room
     * says the owner is in; a guest's ring shows on the seat found by uid. Speakers without a seat
     * are only logged.
     */
    private void handleUserSpeak(final long uid) {
        if (getActivity() == null) return;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Owner check against the current room.
                    if (RoomManagerUtils.isCurrentOwnerUid(uid)) {
                        RoomInfo info = RoomManagerUtils.getCurrentRoom();
                        if (info != null && info.bOwnerIn) {
                            if (ownerSeat != null) {
                                ownerSeat.showSpeaking();
                            }
                        } else {
                            Logger.tag(TAG).d("handleUserSpeak owner is not in");
                        }
                    } else {
                        RoomSeatInfo info = RoomManagerUtils.getSeatInfoOfUser(uid);
                        if (info != null && seatLayout != null) {
                            seatLayout.showSpeaking(info.iId);
                            Logger.tag(TAG).info("handleUserSpeak:" + info.iId);
                        } else {
                            Logger.tag(TAG).d("handleUserSpeak, uid:%d not in seat.", Long.valueOf(uid));
                        }
                    }
                }
            });
        }
    }

    /**
     * Ignores room info for any room but this one. Otherwise it reveals the header count and focus
     * button, records the room state and redraws all room views.
     */
    private void applyRoomInfo(RoomInfo info) {

        if (info == null || getActivity() == null) return;

        // Guards against late replies for a room the user already left.
        if (info.lUid != roomId) {
            Logger.tag(TAG)
                    .warn("getRoomInfoEvent uid is not current room");
            return;
        }
        roomNumLayout.setVisibility(View.VISIBLE);
        focusButton.setVisibility(View.VISIBLE);
        RoomManagerUtils.addRoomState(info);
        refreshRoomInfoViews();

        // With the owner present, isInRoom is cleared so a later edit-dialog event may schedule
        // again.
        if (!RoomPermissions.isOwnerAbsent(info)) {
            isInRoom = false;
        }
    }

    /**
     * Builds the barrage line before the null check, so the factory must accept the notify it
     * gets. The line is added with true as the second argument.
     */
    private void showEquipBarrage(EquipNotify notify) {
        if (getActivity() == null) return;
        MessageInfo messageInfo = ChatMessageFactory.createEquipMessageInfo(notify);
        if (notify == null) {
            return;
        }
        if (barrageView != null) {
            barrageView.addMessage(messageInfo, true);
        }
    }

    /**
     * Schedules the barrage line for a dice result. It needs an operator and an image id above 0
     * from resolveGameEmojiId.
     */
    private void showSingleRandMessage(GiftEvents.SingleRandEvent event,
            final EmojiItem emojiItem) {

        if (getActivity() == null) return;
        if (event == null || emojiItem == null) {
            return;
        }
        GameSingleRandNotify rand = event.notify;

        if (rand == null || rand.tOPerator == null) {
            return;
        }

        // An id of 0 or less means there is no result image, so no line is sent.
        int id = ChatMessageFactory.resolveGameEmojiId(rand);
        if (id <= 0) {
            return;
        }

        handlerMessage(id, event);

    }

    /**
     * Builds a type 4117 barrage line with the operator's profile and the result image id. The
     * line is delayed by EmojiTypes.DISPLAY_DURATION plus 500 ms; with a duration of 3000 ms it
     * appears 3500 ms after the seat emoji starts.
     */
    private void handlerMessage(int id, GiftEvents.SingleRandEvent event) {

        MessageInfo info = new MessageInfo();
        info.setType(4117);
        info.setAvatar(event.notify.tOPerator.sAvatar);
        info.setFromRichLevel(event.notify.tOPerator.iRichLevel);
        info.setFromCharmLevel(event.notify.tOPerator.iCharmLevel);
        info.setFromUser(event.notify.tOPerator.sNickName);
        info.setUid(event.notify.tOPerator.lUid);
        info.setImgShowResId(id);
        info.setAristocracyLevel(event.notify.tOPerator.aristocracyLevel);
        info.setAristocracyIcon(event.notify.tOPerator.aristocracyIcon);
        info.setChatBubbleId(event.notify.tOPerator.chatBubbleId);
        info.displayTitles = event.notify.tOPerator.displayTitles;

        if (handler != null) {
            Message msg = new Message();
            msg.what = MSG_GIFT;
            msg.obj = info;
            // Dropped when the handler is already gone.
            handler.sendMessageDelayed(msg, EmojiTypes.DISPLAY_DURATION + 500);
        }
    }

    /**
     * Runs on the main thread, since onCreate creates it there without a looper argument. Each
     * case checks its views for null, because messages can reach a partly released view.
     */
    private class ChatRoomHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_ENTER_EXIT:
                    if (msg.obj instanceof EnterExitItem) {
                        playEnterExit((EnterExitItem) msg.obj);
                    }
                    break;
                case MSG_HIDE_BARRAGE:
                    if (barrageView != null) {
                        barrageView.setVisibility(View.GONE);
                    }
                    break;
                case MSG_SHOW_BARRAGE:
                    if (barrageView != null) {
                        barrageView.setVisibility(View.VISIBLE);
                    }
                    break;
                case MSG_SHOW_EDIT_DIALOG:
                    showEditRoomDialog();
                    break;
                case MSG_GIFT:
                    if (msg.obj instanceof MessageInfo && barrageView != null) {
                        barrageView.addMessage((MessageInfo) msg.obj, true);
                    }
                    break;
                // The focus prompt is skipped for the owner and for room modes 2 and 3, which
                // onFocusStateChanged and loadOwnerProfile set.
                case MSG_FOCUS_ME:
                    int roomMode = RoomManagerUtils.getRoomMode();
                    if (!RoomManagerUtils.isCurrentRoomOwner() && roomMode != 3 && roomMode != 2) {
                        sendLocalMessage(ResourceUtils.getString(R.string.room_focus_me));
                    }
                    break;
                // Room id checked again, because the room may have changed since the notify was
                // queued.
                case MSG_FOCUS_OWNER:
                    if (msg.obj instanceof FocusRoomOwnerNotify) {
                        FocusRoomOwnerNotify notify = (FocusRoomOwnerNotify) msg.obj;
                        if (notify.roomId == RoomManagerUtils.getRoomId()) {
                            sendFocusMessage(notify.userInfo);
                        }
                    }
                    break;
                // Only audience members get this prompt. With fewer than 8 seat entries it is
                // shown now; with 8 or more, or with no seat map, it waits in micNoticePending
                // until a seat frees.
                case MSG_CHAT_ON_MIC: {
                    if (!RoomManagerUtils.isCurrentRoomOwner() && !RoomManagerUtils
                            .isCurrentUserOnSeat()) {
                        if (RoomManagerUtils.getCurrentRoom().mSeatUserInfos != null
                                && RoomManagerUtils.getCurrentRoom().mSeatUserInfos
                                .size() < 8) {
                            sendLocalMessage(ResourceUtils.getString(R.string.room_please_chat_on_mic));
                        } else {
                            micNoticePending = true;
                        }
                    }
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * Links one banner view's animation to its show and hide methods. The start shows the view and
     * marks a banner as playing; the end hides it and pulls the next queued item.
     */
    private class EnterExitAnimationListener implements Animation.AnimationListener {
        public static final int TYPE_NORMAL = 0;
        public static final int TYPE_SPECIAL = 1;

        private int type;

        public EnterExitAnimationListener(int type) {
            this.type = type;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            if (type == TYPE_NORMAL) {
                showNormalEnterExit();
            } else if (type == TYPE_SPECIAL) {
                showSpecialEnterExit();
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (type == TYPE_NORMAL) {
                hideNormalEnterExit();
            } else if (type == TYPE_SPECIAL) {
                hideSpecialEnterExit();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Network changes need nothing from this fragment.
     */
    @Override
    public void onNetWorkChange(NetConnectedEvent event) {
    }

    @Override
    public void onNetWorkChange(NetDisconnectedEvent event) {
    }

}
