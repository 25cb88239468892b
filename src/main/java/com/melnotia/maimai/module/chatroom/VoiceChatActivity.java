/*
 * Hosts a voice chat room inside a vertical pager that is effectively endless, with one
 * ChatRoomFragment instance moved into whichever page is showing. When a swipe settles, the
 * pager's idle callback calls onPageChanged, which leaves the old room and takes the neighbour
 * room id fetched earlier. It then calls loadNextAndPreData, which asks the server for the next
 * and previous rooms and preloads their backgrounds, and updateRoom, which re-attaches the
 * fragment and starts a five-minute neighbour refresh. A left drawer for room users and a right
 * drawer for the room list are created the first time they are needed. Room callbacks and EventBus
 * events are mostly passed on to the fragment, and the isStopped flag, kept in step with lifecycle
 * callbacks, blocks fragment transactions, drawer loading and key handling while the activity is
 * stopped or saving its state.
 */
package com.melnotia.maimai.module.chatroom;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.blankj.utilcode.util.Utils;
import com.dallevex.keke.R;
import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.base.SwipeBackFragment;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.base.TakePhotoActivity;
import com.melnotia.maimai.holder.FlagEvent;
import com.melnotia.maimai.holder.VisibilityEvent;
import com.melnotia.maimai.netstate.NetConnectedEvent;
import com.melnotia.maimai.netstate.NetDisconnectedEvent;
import com.melnotia.maimai.holder.RoomEvents;
import com.melnotia.maimai.holder.SwitchEvent;
import com.melnotia.maimai.net.model.jce.SilentNotify;
import com.melnotia.maimai.holder.TimbreChangedEvent;
import com.melnotia.maimai.message.chat.ImageMessages;
import com.melnotia.maimai.module.chatroom.dialog.VoiceGuideDialog;
import com.melnotia.maimai.module.gifs.GiftEvents;
import com.melnotia.maimai.module.opencall.BaseChatActivity;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.BanNotify;
import com.melnotia.maimai.net.model.jce.ChangeRoomTypeNotify;
import com.melnotia.maimai.net.model.jce.ClearChatRoomNotify;
import com.melnotia.maimai.net.model.jce.EquipNotify;
import com.melnotia.maimai.net.model.jce.FocusRoomOwnerNotify;
import com.melnotia.maimai.net.model.jce.HostTaskNotify;
import com.melnotia.maimai.net.model.jce.KickRoomUsrNotify;
import com.melnotia.maimai.net.model.jce.ParentRoomNumNotify;
import com.melnotia.maimai.net.model.jce.RoomSeatInfo;
import com.melnotia.maimai.net.model.jce.RoomSeatUserNotify;
import com.melnotia.maimai.net.model.jce.RoomUserInfo;
import com.melnotia.maimai.net.model.jce.SendMultiEquipRsp;
import com.melnotia.maimai.net.model.jce.TSubRsp;
import com.melnotia.maimai.net.model.jce.TUnsubRsp;
import com.melnotia.maimai.net.model.jce.WholeServerGiftNotify;
import com.melnotia.maimai.net.model.room.RandomPair;
import com.melnotia.maimai.notify.NotificationHelper;
import com.melnotia.maimai.service.room.RoomMessages;
import com.melnotia.maimai.chat.message.RoomMessageBus;
import com.melnotia.maimai.floatwindow.RoomFloatMessages;
import com.melnotia.maimai.common.codes.ErrorCodes;
import com.melnotia.maimai.ui.StatusBarUtils;
import com.melnotia.maimai.ui.glide.ImageLoader2;
import com.melnotia.maimai.ui.widget.VerticalViewPager;
import com.melnotia.maimai.user.login.LoginInterface;
import com.melnotia.maimai.utils.SpUtils;
import com.melnotia.maimai.utils.TakePhotoHelper;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;

import io.agora.openacall.OpenCallManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 说明：聊天房间的Activity
 */

public class VoiceChatActivity extends BaseChatActivity implements RoomUserCallback {
    /**
     * Tag given to Logger for nearly every log line written by this activity.
     */
    public final static String LOG_TAG2 = "ChatRoomFastActivity";

    private ChatRoomPagerAdapter roomPagerAdapter;
    private VerticalViewPager verticalViewPager;
    /**
     * A single fragment shared by all rooms: updateRoom removes it and adds it again under the new
     * page's view id, so every forwarding method below expects this field never to be replaced.
     */
    private ChatRoomFragment chatRoomFragment = ChatRoomFragment.newInstance();
    /**
     * Last pager position that onPageChanged acted on; -1 until the first page settles, which
     * tells onPageChanged not to leave a room or take a neighbour id on first entry.
     */
    private int currentPos = -1;
    /**
     * Position last reported by onPageSelected; read when the pager goes idle, when a room is
     * reloaded in place, and to find neighbour pages for background preloading.
     */
    private int pageIndex = -1;
    /**
     * Room currently shown; it comes from the intent's roomId extra (0 when missing) and is later
     * replaced from nextRoomId or preRoomId on each swipe.
     */
    private long currentRoomId;
    /**
     * Neighbour ids start equal to currentRoomId (see initRoom), so a swipe that settles before
     * the first neighbour response arrives loads the same room again.
     */
    private long nextRoomId;
    private long preRoomId;
    /**
     * Set true after a failed or empty neighbour response and sent with the next request; reset to
     * false once a response carries data.
     */
    private boolean refreshCache = false;
    /**
     * Server-side list positions returned with each neighbour room and sent back with the next
     * neighbour request; -1 until the first response.
     */
    private int currentRoomPos = -1;
    private int nextRoomPos = -1;
    private int preRoomPos = -1;
    /**
     * Main-looper handler used only for the periodic neighbour refresh; updateRoom and onDestroy
     * remove all of its pending callbacks.
     */
    private Handler uiHandler;
    /**
     * Page view that currently hosts the fragment; reused when the room changes without a swipe,
     * as in onUserKicked and onNewIntent.
     */
    private View currentView;
    /**
     * True from onStop or onSaveInstanceState until the next onStart or onResume; while true,
     * updateRoom, the drawer listener, back presses and key events do nothing.
     */
    private boolean isStopped = false;
    /**
     * These three flags are combined by updateScrollState, and any one of them being true locks
     * vertical swiping.
     */
    private boolean gameVisible = false;
    private boolean barrageVisible = false;
    private boolean seatVisible = false;
    /**
     * Set by onPageChanged from comparing the new and old positions; it picks which neighbour id
     * becomes current and the sign of the step sent in loadNextAndPreData.
     */
    private boolean scrollForward = true;//滑动方向，向上滑向上true

    @Override
    protected int getLayoutId() {
        return R.layout.activity_voice_chat;
    }



    @Override
    public boolean setupStatusBar() {
        StatusBarUtils.setTranslucent(this);
        StatusBarUtils.setLightStatusBar(this, false);
        return false;
    }

    @Override
    public void onEmpty() {
        super.onEmpty();
        finish();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSeatUserNotify(RoomSeatUserNotify seatUser) {
        // The fragment field is set at construction, so this null check only guards against it
        // being cleared.
        if (null != chatRoomFragment) {
            chatRoomFragment.onSeatUserNotify(seatUser);
        }
    }

    @Override
    public void onSeatChanged(int roomSeat) {
        Logger.tag(LOG_TAG2).info("==onRefreshSeat==");
        chatRoomFragment.refreshSeat(roomSeat);
    }

    @Override
    public void onEquipSent(SendMultiEquipRsp rsp) {
        Logger.tag(LOG_TAG2).info("==onRefreshNumber==");
        chatRoomFragment.showMultiEquip(rsp);
    }

    @Override
    public void onUsersUpdated(List<RoomUserInfo> usersList) {
        Logger.tag(LOG_TAG2).info("==onUserLevelUpgrade==");
        chatRoomFragment.addUserEnterEffects(usersList);
    }

    @Override
    public void onUserKicked(long roomId) {
        Logger.tag(LOG_TAG2).info("==changeRoom==");
        RoomEnterManager.getInstance().leaveRoom();
        updateRoom(roomId, pageIndex, currentView);
    }

    @Override
    public void onSubscribed(TSubRsp rsp) {
        // A successful subscription only triggers a reload of the room's user list.
        chatRoomFragment.refreshRoomUsers();
    }

    @Override
    public void onUnsubscribed(TUnsubRsp rsp) {
    }


    @Override
    public void onEquipSendResult(SendMultiEquipRsp rsp) {
        Logger.tag(LOG_TAG2).info("==onRefreshNumber==");
        chatRoomFragment.onSendMultiEquipRsp(rsp);
    }

    @Override
    public void onDismissed() {
    }

    /**
     * Supplies the pager's pages: getCount is Integer.MAX_VALUE, and each instantiated view is
     * recorded by position so the activity can look up the page that should host the fragment and
     * the neighbour pages whose backgrounds are preloaded.
     */
    private class ChatRoomPagerAdapter extends PagerAdapter {

        /**
         * destroyItem removes entries, so only pages the pager still holds can be found; a lookup
         * for any other position returns null.
         */
        private Map<Integer, View> viewsByPosition = new HashMap<Integer, View>();

        /**
         * Returns null for a position that is not instantiated; callers either check it
         * (updateRoom) or catch the failure (loadNextAndPreData).
         */
        public View getViewAt(int position) {
            View view = viewsByPosition.get(position);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is dropped from the map and the container together, so the map never refers
            // to a detached page.
            container.removeView(viewsByPosition.remove(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.activity_voice_chat_item, null);
            // The page position becomes the view id, which updateRoom later uses as the container
            // id when adding the fragment; for example, the first page gets id 1073741824.
            view.setId(position);
            container.addView(view);
            // Each page's header gets its top margin adjusted as soon as it is inflated, before
            // the fragment is attached.
            EnterRoomHelper.adjustTopMargin(view.findViewById(R.id.chatroom_head));
            viewsByPosition.put(position, view);

            return view;
        }

        @Override
        public int getCount() {
            // A count this large makes the pager behave as endless in both directions, because
            // paging starts near the middle (see initViewPager).
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page view itself is returned from instantiateItem, so identity comparison is
            // enough.
            return view == object;
        }
    }


    private boolean isLeftDrawerOpen() {
        // Null-safe so back handling works even when the layout lacks the drawer.
        if (drawerLayout == null) {
            return false;
        }
        return drawerLayout.isDrawerOpen(findViewById(R.id.voice_chat_content_left_drawer));
    }

    private boolean isRightDrawerOpen() {
        if (drawerLayout == null) {
            return false;
        }
        return drawerLayout.isDrawerOpen(findViewById(R.id.voice_chat_content_right_drawer));
    }


    private DrawerLayout drawerLayout;
    private ChatRoomLeftDrawerFragment leftDrawerFragment;
    private RoomListFragment rightDrawerFragment;


    /*********初始化*********/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity closes at once rather than restoring, so the pager and fragment
        // state are never rebuilt from a saved bundle.
        if (savedInstanceState != null) {
            finish();
            return;
        }

        // Order matters: initRoom sets currentRoomId and uiHandler before the pager's first idle
        // callback uses them, and initViews must find the drawer and pager before the listener and
        // adapter are attached.
        initRoom(getIntent());
        initViews();
        initDrawerListener();
        initViewPager();
        initPlaceholder();
        initTakePhoto();
        registerEventBus();
        showGiftGuide();


    }

    private void initPlaceholder() {
    }

    private void initViews() {

        drawerLayout = findViewById(R.id.voice_chat_drawer);
        verticalViewPager = findViewById(R.id.vertical_viewpager);

    }

    private void initRoom(Intent intent) {
        if (intent != null) {
            // A missing extra yields 0; onNewIntent compares against the same default.
            currentRoomId = intent.getLongExtra("roomId", 0);
        }
        // Both neighbours fall back to the current room until loadNextAndPreData replaces them.
        nextRoomId = preRoomId = currentRoomId;
        // A new handler is created on each call, including calls from onNewIntent.
        uiHandler = new Handler(Looper.getMainLooper());

        isStopped = false;
        // The global in-room flag is raised here and cleared in finish.
        AppState.inVoiceRoom = true;
        // Sends an EmptyMessage to the floating window channel when the room is entered;
        // KickRoomUsrNotify sends the same message before exiting.
        sendMessage(new RoomFloatMessages.EmptyMessage());
    }

    private void initTakePhoto() {
        // Every photo request started from this activity reports here: loading is shown on start
        // and hidden on failure or success, whatever the request code.
        setTakePhotoListener(new TakePhotoActivity.TakePhotoListener() {
            @Override
            public void onStart(int requestCode, String imgPath) {
                showLoading();
            }

            @Override
            public void onFailure(int requestCode, String imgPath) {
                hideLoading();
                ToastUtils.showToast(R.string.failed);
                chatRoomFragment.tryLazyLoad();
            }

            @Override
            public void onSuccess(int requestCode, String imgPath, String url) {
                // Request code 1002 posts a room info dialog background update with both the local
                // path and the uploaded url; 1003, which both photo pickers below use, posts a
                // room background message and asks the fragment to load again; any other code only
                // hides the loading view.
                if (requestCode == 1002) {
                    sendMessage(new com.melnotia.maimai.common.utils.Event.RoomInfoDialogBgUpdate(imgPath, url));
                } else if (requestCode == 1003) {
                    RoomMessages.BackgroundImageMessage event = new RoomMessages.BackgroundImageMessage(url);
                    sendMessage(event);
                    chatRoomFragment.tryLazyLoad();
                }
                hideLoading();
            }

            @Override
            public void onProgress(int percentage) {
            }
        });
    }

    private void initDrawerListener() {
        // Drawer fragments are created and loaded only when a drawer finishes opening, not when
        // the activity starts.
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerClosed(View drawerView) {
                Logger.log("==onDrawerClosed==");
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // No fragment transaction is started while stopped, because the state may already
                // be saved.
                if (isStopped) {
                    return;
                }
                Logger.log("==onDrawerOpened==");
                // Any drawer other than the left one is handled as the right drawer.
                if (drawerView.getId() == R.id.voice_chat_content_left_drawer) {
                    if (leftDrawerFragment == null) {
                        leftDrawerFragment = ChatRoomLeftDrawerFragment.newInstance();
                    }
                    // The room id is refreshed on every open, because the room can change between
                    // opens.
                    leftDrawerFragment.setRoomId(currentRoomId);
                    // The first open adds the fragment to the drawer container; later opens show
                    // it again and reload its user list for the id just set.
                    if (!getSupportFragmentManager().getFragments().contains(leftDrawerFragment)) {
                        getSupportFragmentManager().beginTransaction().add(R.id.voice_chat_content_left_drawer, leftDrawerFragment)
                                .commitAllowingStateLoss();
                    } else {
                        getSupportFragmentManager().beginTransaction().show(leftDrawerFragment).commitAllowingStateLoss();
                        leftDrawerFragment.loadRoomUsers();
                    }

                } else {
                    if (rightDrawerFragment == null) {
                        rightDrawerFragment = RoomListFragment.newInstance();
                    }
                    // Same pattern as the left drawer: add on first open, otherwise show and
                    // reload the sub-room list.
                    rightDrawerFragment.setCurrentRoomId(currentRoomId);
                    if (!getSupportFragmentManager().getFragments().contains(rightDrawerFragment)) {
                        getSupportFragmentManager().beginTransaction().add(R.id.voice_chat_content_right_drawer, rightDrawerFragment)
                                .commitAllowingStateLoss();
                    } else {
                        getSupportFragmentManager().beginTransaction().show(rightDrawerFragment).commitAllowingStateLoss();
                        rightDrawerFragment.loadSubRooms();
                    }

                }

            }
        });
    }


    private void initViewPager() {
        roomPagerAdapter = new ChatRoomPagerAdapter();
        verticalViewPager.setAdapter(roomPagerAdapter);
        // One page is kept on each side of the current one, so neighbour views usually exist when
        // loadNextAndPreData preloads their backgrounds.
        verticalViewPager.setOffscreenPageLimit(1);

        // 1073741824 is 2^30, about half of Integer.MAX_VALUE, so roughly a billion pages can be
        // swiped in either direction.
        pageIndex = 1073741824;
        verticalViewPager.setCurrentItem(pageIndex);
        ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {

                // Only the index is recorded here; the room is changed later, when scrolling goes
                // idle, so a swipe that passes through pages loads only the one it settles on.
                pageIndex = position;

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // Posted so that the pager can finish laying out and instantiating the
                    // selected page before getViewAt is called; otherwise the view could be null
                    // and updateRoom would return without attaching the fragment.
                    verticalViewPager.post(new Runnable() {
                        @Override
                        public void run() {
                            View view = roomPagerAdapter.getViewAt(pageIndex);
                            onPageChanged(view, pageIndex);
                        }
                    });
                }
            }

        };
        // The listener is attached after setCurrentItem, so this posted synthetic idle call is
        // what loads the first room once layout has run.
        verticalViewPager.post(new Runnable() {
            @Override
            public void run() {
                pageListener.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
            }
        });
        verticalViewPager.setOnPageChangeListener(pageListener);
    }

    /**
     * Acts only when the settled position differs from the last one. Example: on first entry
     * currentPos is -1 and position is 1073741824, so no room is left, scrollForward becomes true
     * and the intent's room is kept; a swipe to 1073741825 leaves that room and takes nextRoomId
     * and nextRoomPos. A swipe that springs back to the same page changes nothing.
     */
    public void onPageChanged(View view, int position) {

        if (position != currentPos) {

            // Leaving is skipped on the very first page because no room has been entered yet.
            if (currentPos != -1)
                RoomEnterManager.getInstance().leaveRoom();
            if (position > currentPos) {
                scrollForward = true;
            } else {
                scrollForward = false;
            }
            if (currentPos != -1) {
                if (scrollForward) {
                    currentRoomId = nextRoomId;
                    currentRoomPos = nextRoomPos;
                } else {
                    currentRoomId = preRoomId;
                    currentRoomPos = preRoomPos;
                }
            }

            currentView = view;

            // Neighbours are requested with the new current id and position, so this must follow
            // the id swap above.
            loadNextAndPreData();

            updateRoom(currentRoomId, position, view);

            // Recorded last, so the direction test above compares against the previous page.
            currentPos = position;
            return;

        }


    }

    /**
     * Moves the shared fragment into the given page for the given room and restarts the periodic
     * neighbour refresh. It does nothing without a page view, while stopped, or when the fragment
     * manager is gone, destroyed or has saved its state, because fragment transactions are not
     * allowed then.
     */
    private void updateRoom(long roomId, int position, View currentView) {
        if (currentView == null || isStopped || getSupportFragmentManager() == null
                || getSupportFragmentManager().isDestroyed() || getSupportFragmentManager().isStateSaved()) {
            return;
        }

        this.currentRoomId = roomId;

        // Published globally so that code outside this activity, such as OnJoinChannelSuccess
        // below, uses the room now shown.
        AppState.currentRoomId = currentRoomId;

        // The fragment learns the new room id before it is removed and added again, so its views
        // are built for that room when it is re-attached.
        chatRoomFragment.updateRoom(currentRoomId);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.remove(chatRoomFragment);
        ft.commitAllowingStateLoss();

        // The state is checked again before the immediate pop.
        if (getSupportFragmentManager() == null || getSupportFragmentManager().isDestroyed()
                || getSupportFragmentManager().isStateSaved()) {
            return;
        }
        // Clears every back stack entry, including the first, before re-adding the fragment.
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        Logger.tag(LOG_TAG2).info("==updateRoom==, currentRoomId=%s, position=%s, currentView=%s id=%s", currentRoomId, position, currentView,
                currentView.getId());
        FragmentTransaction ft2 = getSupportFragmentManager().beginTransaction();
        // The page view's id, which equals its pager position, is the container the fragment is
        // added to.
        ft2.add(currentView.getId(), chatRoomFragment);
        ft2.commitAllowingStateLoss();
        // Drops any refresh chain scheduled for an earlier room, so only one chain runs at a time.
        uiHandler.removeCallbacksAndMessages(null);
        // reload the neighbouring rooms every five minutes
        Runnable uiRunnable = new Runnable() {
            @Override
            public void run() {
                loadNextAndPreData();
                // Re-posts itself every 300000 ms until a later updateRoom or onDestroy removes
                // the callbacks.
                uiHandler.postDelayed(this, 5 * 60 * 1000);
            }
        };
        uiHandler.postDelayed(uiRunnable, 5 * 60 * 1000);
    }

    /**
     * Asks the server for the rooms next to the current one and stores their ids and positions for
     * the next swipe. Before any page has been handled or after a forward swipe the step is +1,
     * and after a backward swipe it is -1; the request also sends the current room id and position
     * and the refreshCache flag, and is tracked through addDisposable.
     */
    private void loadNextAndPreData() {

        int step;
        int scrollStep;
        if (currentPos == -1 || scrollForward) {
            step = 1;
            scrollStep = 1;
        } else {
            step = -1;
            scrollStep = -1;
        }
        Logger.tag(LOG_TAG2).info("==loadNextAndPreData==, requset currentRoomId=%s, currentPos=%s, step=%s, refreshCache=%s", currentRoomId,
                currentRoomPos, step, refreshCache);
        addDisposable(MaiMaiAgent.getRoomNextAndPre(currentRoomId, currentRoomPos, scrollStep, refreshCache).subscribeWith(new HttpObserver<HttpResponse<RandomPair>>() {
            @Override
            protected void onSuccess(HttpResponse<RandomPair> httpResponse) {
                Logger.tag(LOG_TAG2).info("==loadNextAndPreData==, response=%s", httpResponse);
                RandomPair data = httpResponse.data;
                // A null payload keeps the old neighbour ids and sets refreshCache for the next
                // request; a payload with only one side updates only that side.
                if (data != null) {
                    if (data.next != null) {
                        nextRoomId = httpResponse.data.next.roomId;
                        nextRoomPos = httpResponse.data.next.pos;

                        try {
                            // The next room belongs on the page after the current index, the one a
                            // forward swipe reaches; if that page is not instantiated, the null
                            // view throws, and the failure is logged and ignored.
                            View nextView = roomPagerAdapter.getViewAt(pageIndex + 1);
                            ImageView backgroundImg = nextView.findViewById(R.id.chat_room_ll);
                            ImageLoader2.loadWithPlaceholder(getContext(), backgroundImg, httpResponse.data.next.bgUrl, R.color.transparent);
                        } catch (Throwable e) {
                            Log.w("preload next image", e);
                        }
                    }
                    if (data.pre != null) {
                        preRoomId = httpResponse.data.pre.roomId;
                        preRoomPos = httpResponse.data.pre.pos;

                        try {
                            // The previous room's background goes onto the page before the current
                            // index in the same way.
                            View preView = roomPagerAdapter.getViewAt(pageIndex - 1);
                            ImageView backgroundImg2 = preView.findViewById(R.id.chat_room_ll);
                            ImageLoader2.loadWithPlaceholder(getContext(), backgroundImg2, httpResponse.data.pre.bgUrl, R.color.transparent);
                        } catch (Throwable e) {
                            Log.w("preload pre image", e);
                        }
                    }
                    refreshCache = false;
                } else {
                    refreshCache = true;
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            protected void onFailure(BaseException ex) {
                // After a failed request the current neighbour values stay, and the next request
                // asks for refreshed data.
                refreshCache = true;
            }
        }));
    }

    private void registerEventBus() {
        // Hands this activity to RoomInfoModule as its view; onDestroy removes it again with
        // clearView.
        RoomInfoModule.getInstance().setView(this);
    }

    private void updateScrollState() {
        // Swiping is allowed only when none of the game, barrage and seat panels is visible; for
        // example, a game panel reported visible sets gameVisible, and this passes false to the
        // pager.
        if (!gameVisible && !barrageVisible && !seatVisible) {
            updateWakeLock(true);
        } else {
            updateWakeLock(false);
        }
    }

    /**
     * Turns vertical swiping on the pager on or off.
     */
    public void updateWakeLock(boolean canScroll) {
        verticalViewPager.setCanScroll(canScroll);
    }


    /********外部调用事件********/

    public void resetCallState() {
        // Closes the start-side drawer, which is the one isLeftDrawerOpen checks, so back handling
        // uses this to close it.
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    public void openLeftDrawer() {
        if (drawerLayout != null) {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    public void openRightDrawer() {
        if (drawerLayout != null) {
            drawerLayout.openDrawer(Gravity.END);
        }
    }

    public void setDrawerLockMode(int lockMode, int edgeGravity) {
        // Unlike the other drawer methods this one has no null check, so it needs initViews to
        // have run.
        drawerLayout.setDrawerLockMode(lockMode, edgeGravity);
    }

    public void takePhotoFromCamera() {

        // The temp file's parent directory is created if missing, and the file's Uri becomes the
        // capture target.
        File imageFile = TakePhotoHelper.createTempFile();
        if (!imageFile.getParentFile().exists()) {
            imageFile.getParentFile().mkdirs();
        }
        Uri imageUri = Uri.fromFile(imageFile);

        // Both the stored helper and the capture use request code 1003, whose success is handled
        // in initTakePhoto as a room background change.
        TakePhotoHelper.setTakePhoto(getTakePhoto(1003));
        getTakePhoto(1003).onPickFromCaptureWithCrop(imageUri, TakePhotoHelper.getCropOptions(1003));
    }

    public void pickPhotoFromGallery() {

        File imageFile = TakePhotoHelper.createTempFile();
        if (!imageFile.getParentFile().exists()) {
            imageFile.getParentFile().mkdirs();
        }
        Uri imageUri = Uri.fromFile(imageFile);

        // Same setup as capture: the result is cropped into the temp file under request code 1003.
        TakePhotoHelper.setTakePhoto(getTakePhoto(1003));
        getTakePhoto(1003).onPickFromGalleryWithCrop(imageUri, TakePhotoHelper.getCropOptions(1003));
    }

    public void exitRoom() {
        // Leaves the server room for the current id, then closes the activity through onEmpty.
        EnterRoomHelper.leaveRoom(currentRoomId);

        onEmpty();
    }
    public void closeRightDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(Gravity.END);
        }
    }

    public void showGiftGuide() {
        // Returns at once when the stored "showGiftGuide" preference is true, which is also the
        // default when it has never been written.
        if (SpUtils.getBoolean(Utils.getApp(), "showGiftGuide", true)) {
            return;
        }

        // Past that check, the guide dialog is shown only while the global showVoiceGuide flag is
        // set; showAllowingStateLoss lets it appear even after state is saved.
        if (AppState.showVoiceGuide.get()) {
            VoiceGuideDialog.newInstance().showAllowingStateLoss(getSupportFragmentManager(), "GuideDialogFragment");
        }
    }


    /**********活动事件**********/

    @Override
    public void finish() {
        // finish clears the global flag and, when the room info has no owner or an owner uid of 0,
        // also leaves the current room before the activity closes; AppState.roomInfo is read
        // without a null check.
        AppState.inVoiceRoom = false;
        RoomUserInfo owner = AppState.roomInfo.tOwnerInfo;
        if (owner == null || owner.lUid == 0) {
            AppState.inVoiceRoom = false;
            EnterRoomHelper.leaveRoom(currentRoomId);
        }
        super.finish();
    }

    public void onCallback(int nFunID, Object oData) {
        Logger.tag(LOG_TAG2).info("onCallback");
        // Raw room callbacks carry a function id and payload, both passed to the fragment
        // unchanged.
        chatRoomFragment.onRoomEvent(nFunID, oData);
    }

    @Override
    public void onRefreshNumber() {
        Logger.tag(LOG_TAG2).info("==onRefreshNumber==");
        chatRoomFragment.refreshOnlineCount();
    }

    @Override
    public void onRefreshAllSeat() {
        Logger.tag(LOG_TAG2).info("==onRefreshAllSeat==");
        chatRoomFragment.refreshSeatLayout();
    }

    @Override
    public void onRefresh() {
        Logger.tag(LOG_TAG2).info("==onRefreshAllRoomUI==");
        chatRoomFragment.refreshRoom();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Same key and default as initRoom, so an intent without the extra gives 0.
        long newCurrentRoomId = intent.getLongExtra("roomId", 0);
        if (newCurrentRoomId != currentRoomId) {
            // A different room resets the neighbour state and reloads into the page already
            // showing, without moving the pager.
            initRoom(intent);
            updateRoom(currentRoomId, pageIndex, currentView);
        } else {
            // For the same room only the user list is reloaded.
            chatRoomFragment.refreshRoomUsers();
        }

    }

    @Override
    public void onBackPressed() {
        // While stopped, back presses are ignored entirely.
        if (isStopped) {
            return;
        }
        // An open drawer takes priority: left first, then right.
        if (isLeftDrawerOpen()) {
            resetCallState();
        } else if (isRightDrawerOpen()) {
            closeRightDrawer();
        } else {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (fragments != null && fragments.size() > 0) {
                // The first SwipeBackFragment that handles the press stops it; only when none does
                // is the default back behaviour used.
                for (Fragment fragment : fragments) {
                    if (fragment instanceof SwipeBackFragment) {
                        if (((SwipeBackFragment) fragment).handleBackPress()) {
                            return;
                        }
                    }
                }
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onBackClick(View view) {
        // The toolbar back button follows the same path as the hardware back key.
        onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching from RoomInfoModule and clearing pending refreshes means no callback reaches
        // this destroyed activity.
        RoomInfoModule.getInstance().clearView(this);
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // All key events are consumed while stopped.
        if (isStopped) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        NotificationHelper.dismissRoomNotify();
        isStopped = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Raised before super saves state, so drawer opens and room updates that arrive afterwards
        // do no fragment transactions.
        isStopped = true;

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        isStopped = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isStopped = true;
    }


    /*******EventBus事件回调********/
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessagePushEvent(RoomMessageBus.RoomMessageEvent event) {
        chatRoomFragment.onRoomMessage(event);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMicTipsEvent(RoomMessageBus.ChatOnMicEvent event) {
        chatRoomFragment.onChatOnMicEvent(event);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddRoomLockBarrageMsg(RoomEvents.RoomLockEvent event) {
        chatRoomFragment.onBarrageEvent(event);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowGiftDialogEvent(GiftEvents.SingleUserEvent event) {
        Logger.tag(LOG_TAG2).info("==onShowGiftDialogEvent==");
        chatRoomFragment.onOpenGiftDialog(event);
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void BanNotify(BanNotify tSend) {
        // Only eType 1 exits the room; every other type is ignored. With no threadMode given,
        // EventBus delivers this on the posting thread.
        if (tSend == null)
            return;

        if (1 == tSend.eType) {
            exitRoom();

        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void KickRoomUsrNotify(KickRoomUsrNotify tKick) {
        if (tKick != null && tKick.tInfo != null) {
            if (tKick.tInfo.lUid == UserInfoHelper.getUid2()) {
                sendMessage(new RoomFloatMessages.EmptyMessage());
                exitRoom();
            }
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowGiftEvent(GiftEvents.MultiGiftSentEvent event) {
        Logger.tag(LOG_TAG2).info("==onShowGiftEvent==");
        chatRoomFragment.onGiftShowEvent(event);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGiftAllRoomEvent(WholeServerGiftNotify event) {
        Logger.tag(LOG_TAG2).info("==onGiftAllRoomEvent==");
        chatRoomFragment.onGiftAllRoomEvent(event);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSendGiftSuccessEvent(GiftEvents.SendSuccessEvent event) {
        chatRoomFragment.handleSendSuccess(event);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSendGiftFailedEvent(GiftEvents.SendFailedEvent event) {
        chatRoomFragment.onGiftSendFailed(event);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCreateRoomEvent(ChatRoomEvents.CreateRoomEvent event) {
        Logger.tag(LOG_TAG2).info("==onCreateRoomEvent==");
        // A sub-room made through the no-sub-room offer comes before the drawer was ever opened.
        if (rightDrawerFragment == null) {
            rightDrawerFragment = RoomListFragment.newInstance();
            rightDrawerFragment.setCurrentRoomId(currentRoomId);
            // commitNow attaches the fragment right away, so it can take the event on the next
            // line.
            getSupportFragmentManager().beginTransaction().add(R.id.voice_chat_content_right_drawer, rightDrawerFragment)
                    .commitNowAllowingStateLoss();
        }
        rightDrawerFragment.onCreateRoomEvent(event);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetRoomUsersEvent(ChatRoomEvents.RoomUsersEvent event) {
        Logger.tag(LOG_TAG2).info("==onGetRoomUsersEvent==");
        chatRoomFragment.onRoomUsersEvent(event);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetSubRoomListEvent(ChatRoomEvents.SubRoomListEvent event) {
        Logger.tag(LOG_TAG2).info("==onGetSubRoomListEvent==");
        // Sub-room list results are dropped until the right drawer fragment exists.
        if (rightDrawerFragment != null) {
            rightDrawerFragment.onSubRoomListEvent(event);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowSpecialGiftDialog(GiftEvents.ActivityGiftEvent event) {
        chatRoomFragment.onActivityGift(event);
    }


    @SuppressWarnings("unused")
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSpecialUserEnterEvent(ChatRoomEvents.SpecialUserEnterEvent event) {
        Logger.tag(LOG_TAG2).info("==onSpecialUserEnterEvent==");
        chatRoomFragment.onSpecialUserEnter(event);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddUserEnterEvent(ChatRoomEvents.UserEnterEvent event) {
        Logger.tag(LOG_TAG2).info("==onAddUserEnterEvent==");
        chatRoomFragment.onUserEnter(event);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddUserExitEvent(ChatRoomEvents.UserExitEvent event) {
        Logger.tag(LOG_TAG2).info("==onAddUserExitEvent==");
        chatRoomFragment.onUserExit(event);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBarrageChangeRoomEvent(ChatRoomEvents.JoinRoomEvent event) {
        // A barrage asking to join another room is handled exactly like a kick: leave, then load
        // that room into the current page.
        onUserKicked(event.roomId);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditRoomDescEvent(ChatRoomEvents.EditRoomDescEvent event) {
        Logger.tag(LOG_TAG2).info("==onEditRoomDescEvent==");
        chatRoomFragment.onEditRoomDescEvent(event);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStopMixByCode(ChatRoomEvents.StopMixByCodeEvent event) {
        chatRoomFragment.onStopMixByCode(event);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowSoundDialog(RoomEvents.SoundEffectEvent event) {
        Logger.tag(LOG_TAG2).info("==onShowSoundDialog==");
        chatRoomFragment.onShowSoundEffect(event);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditRelaListEvent(ChatRoomModels.LongFlagHolder event) {
        Logger.tag(LOG_TAG2).info("==onEditRelaListResponse==");
        chatRoomFragment.onFocusStateChanged(event);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateMicStateEvent(RoomEvents.RoomStateChangedEvent event) {
        Logger.tag(LOG_TAG2).info("==onUpdateMicStateEvent==");
        chatRoomFragment.onMicButtonEvent(event);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSeatEmotionResultEvent(GiftEvents.SingleRandEvent event) {
        Logger.tag(LOG_TAG2).info("==onSeatEmotionResultEvent==");
        chatRoomFragment.onSingleRandEvent(event);
    }


    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeRoomTypeNotify(ChangeRoomTypeNotify event) {
        Logger.tag(LOG_TAG2).info("==onChangeRoomTypeNotify==");
        chatRoomFragment.onChangeRoomTypeNotify(event);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onParentRoomNumNotify(ParentRoomNumNotify event) {
        Logger.tag(LOG_TAG2).info("==onShowEditDialog==");
        chatRoomFragment.onParentRoomNumNotify(event);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowEditDialog(RoomEvents.ShowEditDialogEvent event) {
        Logger.tag(LOG_TAG2).info("==onShowEditDialog==");
        chatRoomFragment.onShowEditDialog(event);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowChatGameTeamDialog(RoomEvents.OpenBroadcastEvent event) {
        Logger.tag(LOG_TAG2).info("==onShowChatGameTeamDialog==");
        chatRoomFragment.handleGameTeamDialog(event);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHostTaskNotify(HostTaskNotify event) {
        chatRoomFragment.onHostTaskNotify(event);
    }


    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshUserNumEvent(ChatRoomEvents.RefreshUserNumEvent event) {
    }


    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomInfoEvent(ChatRoomEvents.RoomEvent event) {
        Logger.tag(LOG_TAG2).info("==onRoomInfoEvent==");
        // Room info goes to the main fragment and, once it has been created, also to the left
        // drawer.
        chatRoomFragment.onRoomInfoEvent(event);
        if (leftDrawerFragment != null) {
            leftDrawerFragment.onRoomEvent(event);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onGameVisibilityEvent(VisibilityEvent event) {
        // This handler and the next two run on the posting thread and each updates one of the
        // three flags that updateScrollState combines.
        gameVisible = event.flag;
        updateScrollState();
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onSeatVisibilityEvent(SwitchEvent event) {
        seatVisible = event.flag;
        updateScrollState();
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onBarrageVisibilityEvent(FlagEvent event) {
        barrageVisible = event.flag;
        updateScrollState();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateLikeValueByGifEvent(GiftEvents.MultiGiftEvent event) {
        Logger.tag(LOG_TAG2).info("==onUpdateLikeValueByGifEvent==");
        chatRoomFragment.onMultiGiftEvent(event);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGoUserManager(ChatRoomEvents.GoUserManagerEvent event) {
        chatRoomFragment.onGoUserManager(event);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSilentUpdateEvent(SilentNotify event) {
        chatRoomFragment.onVoiceStateEvent(event);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocalAudioMicClicked(ChatRoomEvents.LocalAudioMicClickedEvent event) {
        chatRoomFragment.refreshSeatLayout();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPermissionNotify(ChatRoomEvents.PermissionChangedEvent event) {
        chatRoomFragment.refreshRoom();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateMicStateEvent(ChatRoomEvents.MicStateChangedEvent event) {
        Logger.tag(LOG_TAG2).info("==onEditRelaListResponse==");
        chatRoomFragment.onMicStateRefresh(event);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSqChange(TimbreChangedEvent event) {
        Logger.tag(LOG_TAG2).info("==onSqChange==");
        chatRoomFragment.updateAudioMode();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateMixAudioInfo(ChatRoomEvents.MixAudioPlayEvent event) {
        chatRoomFragment.onMixAudioPlay(event);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExitChatRoomActivity(ChatRoomEvents.ExitChatRoomActivityEvent event) {
        // Closes the activity through onEmpty, without leaving the room first as exitRoom does.
        onEmpty();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClearChatRoomNotify(ClearChatRoomNotify event) {
        chatRoomFragment.onClearChatRoom(event);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onControleVoicePop(RoomUiEvents.OpenAudioQualityEvent event) {
        chatRoomFragment.onShowSqDialog(event);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExitRoomEvent(RoomFloatMessages.RoomExitMessage event) {
        // Unlike the event above, this goes through exitRoom, so the server room is left before
        // the activity closes.
        exitRoom();
    }

    @SuppressWarnings("unused")
    @Subscribe()
    public void onNetWorkChange(NetConnectedEvent netWork) {
        Logger.tag(LOG_TAG2).info("==onNetWorkChange==");
        // Both network handlers use the default posting thread and pass the event to the fragment
        // unchanged.
        chatRoomFragment.onNetWorkChange(netWork);
    }

    @SuppressWarnings("unused")
    @Subscribe()
    public void onNetWorkChange(NetDisconnectedEvent netWork) {
        Logger.tag(LOG_TAG2).info("==onNetWorkChange==");
        chatRoomFragment.onNetWorkChange(netWork);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKickRoomUsrNotify(KickRoomUsrNotify tKick) {
        Logger.tag(LOG_TAG2).info("==onKickRoomUsrNotify==");
        if (tKick != null && tKick.tInfo != null) {
            // Only a kick aimed at the logged-in user shows the toast and exits; kicks of other
            // users are ignored here.
            if (tKick.tInfo.lUid == UserInfoHelper.getUid2()) {
                ToastUtils.showToast(R.string.room_kicked_out_of_room);
                exitRoom();
            }
        }

    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutSuccessEvent(LoginInterface.LogoutEvent event) {
        // A null event, or switchAccount set, leaves the room open.
        if (event != null && !event.switchAccount) {
            onEmpty();
        }

    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpecialUserExitEvent(ChatRoomEvents.SpecialUserExitEvent event) {
        Logger.tag(LOG_TAG2).info("==onSpecialUserExitEvent==");
        chatRoomFragment.onSpecialUserExit(event);
    }


    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowNoFloatPermissionDialog(RoomEvents.FloatPermissionEvent event) {
        Logger.tag(LOG_TAG2).info("==onShowNoFloatPermissionDialog==");
        chatRoomFragment.onFloatPermission(event);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowMutliEquipEvent(EquipNotify event) {
        Logger.tag(LOG_TAG2).info("==onShowMutliEquipEvent==");
        chatRoomFragment.onEquipNotify(event);
    }

    @SuppressWarnings("unused")
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onShowHorseEvent(GiftEvents.AccepterEvent event) {
        Logger.tag(LOG_TAG2).info("==onShowHorseEvent==");
        // Sticky as well, so a pending event is delivered once this activity subscribes.
        chatRoomFragment.onUserGiftEvent(event);
    }


    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowNotEnoughMoneyDialog(GiftEvents.InsufficientEvent event) {
        chatRoomFragment.onInsufficientBalance(event);
    }


    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void whoFocusRoomOwner(FocusRoomOwnerNotify event) {
        chatRoomFragment.onFocusRoomOwner(event);
    }


    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void pleaseFocusRoomOwner(RoomMessageBus.FocusMeEvent event) {
        chatRoomFragment.onFocusMeEvent(event);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowSeatHeadWareDialog(ChatRoomEvents.ShowSeatHeadWareDialogEvent event) {
        chatRoomFragment.onShowSeatHeadWare(event);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void OnJoinChannelSuccess(RoomEvents.NotificationRecord record) {
        // Delivered off the main thread when posted from it. The record's title is logged as the
        // channel and its time field is compared with the logged-in uid.
        Logger.tag(LOG_TAG2).info("OnAgoraJoinChannelSuccess -- channel: " + record.title + " | uid: " + record.time);

        if (record == null)
            return;

        if (record.time != UserInfoHelper.getUid2()) {
            Logger.tag(LOG_TAG2).info("OnAgoraJoinChannelSuccess -- return, uid is not current login user");
            return;
        }
        // The room owner gets state 1 with MIC_ON when the mic is enabled and state 2 with
        // MIC_BANNED otherwise; this ignores seats.
        if (RoomManagerUtils.isCurrentOwnerUid(UserInfoHelper.getUid2())) {
            if (AppState.micEnabled) {
                RoomManagerUtils.setRoomState(AppState.currentRoomId, 1);
                EnterRoomHelper.onVoiceStateChanged(ErrorCodes.MIC_ON);
            } else {
                RoomManagerUtils.setRoomState(AppState.currentRoomId, 2);
                EnterRoomHelper.onVoiceStateChanged(ErrorCodes.MIC_BANNED);
            }
        } else {
            // Any other user on a seat is MIC_ON with state 1 only when the mic is enabled and the
            // seat's eMIC is 0; otherwise it is MIC_BANNED with state 2. A user with no seat gets
            // MIC_OFF and state 0.
            RoomSeatInfo seatInfo = RoomManagerUtils.getSeatInfoOfUser(UserInfoHelper.getUid2());
            if (seatInfo != null) {
                if (AppState.micEnabled && seatInfo.eMIC == 0) {
                    EnterRoomHelper.onVoiceStateChanged(ErrorCodes.MIC_ON);
                    RoomManagerUtils.setRoomState(AppState.currentRoomId, 1);
                } else {
                    EnterRoomHelper.onVoiceStateChanged(ErrorCodes.MIC_BANNED);
                    RoomManagerUtils.setRoomState(AppState.currentRoomId, 2);
                }
            } else {
                EnterRoomHelper.onVoiceStateChanged(ErrorCodes.MIC_OFF);
                RoomManagerUtils.setRoomState(AppState.currentRoomId, 0);
            }
        }

        // Audio is closed when the current voice level is 0 or below, and opened at 100 otherwise,
        // after the state above is set.
        if (OpenCallManager.getInstance().getCurrentVoice() <= 0) {
            OpenCallManager.getInstance().closeAudio();
        } else {
            OpenCallManager.getInstance().openAudio(100);
        }

    }

    @SuppressWarnings("unused")
    @Subscribe
    public void UpdateMicStateEvent(RoomUiEvents.VoiceStateEvent event) {
        // A null event is ignored; otherwise its state is passed straight to EnterRoomHelper on
        // the posting thread.
        if (event != null) {
            EnterRoomHelper.onVoiceStateChanged(event.state);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowMixHigerDialogEvent(ChatRoomEvents.MixAudioResumeEvent event) {
        Logger.tag(LOG_TAG2).info("==onEditRoomDescEvent==");
        chatRoomFragment.onMixAudioResume(event);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStartEnterAnimEvent(ChatRoomEvents.StartEnterAnimEvent event) {
    }


}
