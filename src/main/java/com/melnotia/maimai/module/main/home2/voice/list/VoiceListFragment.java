/*
 * Shows a vertically paged list of user voice clips with one playing at a time, loading pages from
 * the server and showing the last first page from a local cache in the meantime. Playback goes
 * through a shared audio player whose status messages reach a static Handler that updates the
 * playing row's progress bar, shadows and rotation. Snapping, a 500 ms scroll-idle delay, fragment
 * visibility and resume/pause decide which row plays or stops. Room or single-chat state blocks
 * playback. Row buttons start chats, follow, like, report or change the sex filter, updating list
 * items in place.
 */
package com.melnotia.maimai.module.main.home2.voice.list;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dallevex.keke.R;
import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.base.SwipeBackFragment;
import com.melnotia.maimai.core.app.AppContext;
import com.melnotia.maimai.common.util.ClickUtils;
import com.melnotia.maimai.common.util.MainThreadPoster;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.component.ComponentLauncher;
import com.melnotia.maimai.floatwindow.QuitRoomFloatWindow;
import com.melnotia.maimai.floatwindow.RoomFloatMessages;
import com.melnotia.maimai.module.chatroom.ChatRoomModels;
import com.melnotia.maimai.module.chatroom.EnterRoomHelper;
import com.melnotia.maimai.module.launch.ActivityLauncher;
import com.melnotia.maimai.module.user.UserZoneActivity;
import com.melnotia.maimai.net.NetUtils;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.im.AppImDatabase;
import com.melnotia.maimai.net.model.im.Conversation;
import com.melnotia.maimai.net.model.jce.ERelaType;
import com.melnotia.maimai.net.model.jce.EditRelaListRsp;
import com.melnotia.maimai.net.model.jce.RoomInfo;
import com.melnotia.maimai.net.model.tabvoice.UserVoice;
import com.melnotia.maimai.oversea.ui.ReportActivity;
import com.melnotia.maimai.ui.DialogBuilder;
import com.melnotia.maimai.ui.StatusBarUtils;
import com.melnotia.maimai.ui.widget.BGAProgressBar;
import com.melnotia.maimai.ui.widget.MultiStateView;
import com.melnotia.maimai.utils.CacheUtils;
import com.melnotia.maimai.utils.CountFormatter;
import com.melnotia.maimai.utils.ResultCallback;
import com.melnotia.maimai.utils.SpUtils;
import com.melnotia.maimai.utils.ThreadUtils2;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.UserInfoHolder;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment that both feeds the adapter with paged data and listens for its load-more requests, and
 * handles pull-to-refresh from the SmartRefreshLayout.
 */
public class VoiceListFragment extends SwipeBackFragment implements
        BaseQuickAdapter.RequestLoadMoreListener, com.scwang.smartrefresh.layout.listener.OnRefreshListener {
    private static final String TAG = "TabVoiceFragment";

    /**
     * Cache key for the list of the last network first page, written in handleVoiceResponse and
     * read back in loadCachedVoices.
     */
    public static final String VOICE_LIST_KEY = "Key_Voice_List";

    private MultiStateView stateView;
    SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    TabVoiceAdapter adapter;
    VoiceMessageDialog chatDialog;

    /**
     * Created lazily by playVoiceAt together with playHandler and dropped in onDestroyView, so a
     * new view gets a fresh player.
     */
    private com.shuyu.waveview.AudioPlayer player;
    private VoicePlayHandler playHandler;
    /**
     * Index of the row last passed to playVoiceAt; it can differ from the adapter's playing
     * position after a snap, which is why pauseVoiceAt is called with this field to stop the old
     * row.
     */
    private int playingPosition;
    private VoiceTabSnapHelper snapHelper;
    private View guideView;

    /**
     * pageIndex only tells the first page (1) from later ones and keeps growing, while requestPage
     * is the page actually sent to the server and falls back to 1 when a page comes back short or
     * empty, so paging starts over.
     */
    private int pageIndex = 1;
    //一页刷新的数量
    private final int pageSize = 20;
    //刷新服务器的次数
    private int requestPage = pageIndex;

    /**
     * Passed as the refresh flag on first-page requests; cleared after a non-empty first page and
     * set again by follow and like clicks.
     */
    boolean refreshPending = true;
    /**
     * Cycles 0, 1, 2, 0 on taps of the sex button; sent with each request and handed to the
     * adapter when a first page arrives.
     */
    int sexFilter = 0;

    private void initView() {
        stateView = (MultiStateView) findViewById(R.id.msv_tabvoice);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.srl_tabvoice);
        recyclerView = (RecyclerView) findViewById(R.id.rcv_tabvoice);
        guideView = findViewById(R.id.iv_voice_guide);
    }

    @Override
    public boolean shouldUseStatusBar() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tabvoice;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view != null) {
            // Top padding is 44dp plus, on KitKat and later, the status bar height; at density 3
            // with a 72px status bar this gives 132 + 72 = 204px.
            int titleHeight = ResourceUtils.dp2px(mActivity, 44);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                int statusBarHeight = StatusBarUtils.getStatusBarHeight(mActivity);
                titleHeight += statusBarHeight;
            }
            view.setPadding(0, titleHeight, 0, 0);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
    }

    /**
     * Mirrors setUserVisibleHint(true): restart the in-room animation, resume the adapter's
     * current row unless a room float window or single chat is active, and show the guide.
     */
    @Override
    public void onResume() {
        super.onResume();
        startTalkingAnimation();
        if (isUserVisible() && adapter != null && !QuitRoomFloatWindow.isShowing()
                && !ComponentLauncher.isSingleChatting()) {
            playVoiceAt(adapter.getPlayingPosition());
        }
        showGuide();
    }

    /**
     * Stops the current row and hides the guide, like setUserVisibleHint(false).
     */
    @Override
    public void onPause() {
        super.onPause();
        releaseCurrentItem();
        pauseVoiceAt(playingPosition);
        tryLazyLoad();
    }

    /**
     * Same resume and stop steps as onResume and onPause, for pager-driven visibility changes that
     * don't pause the fragment.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            startTalkingAnimation();
            if (adapter != null && !QuitRoomFloatWindow.isShowing()
                    && !ComponentLauncher.isSingleChatting()) {
                playVoiceAt(adapter.getPlayingPosition());
            }
            showGuide();
        } else {
            releaseCurrentItem();
            pauseVoiceAt(playingPosition);
            tryLazyLoad();
        }
    }

    /**
     * 播放该条语音。
     *
     * @param playingIndex 播放的语音下标
     */
    final void playVoiceAt(int playingIndex) {
        // Rows without a voice URL, or indices with no item, are ignored and leave any current
        // playback running.
        UserVoice voice = adapter.getItem(playingIndex);
        if (voice == null || TextUtils.isEmpty(voice.voice)) {
            return;
        }
        // Pause first so two clips never play over each other on the shared player.
        if (player != null) {
            player.pause();
        }
        // A stale handler from a former player is cleared before a new one is bound, so its queued
        // progress messages don't update rows.
        if (player == null) {
            if (playHandler != null) {
                playHandler.removeCallbacksAndMessages(null);
            }
            playHandler = new VoicePlayHandler(adapter);
            player = new com.shuyu.waveview.AudioPlayer(mActivity, playHandler);
        }
        playingPosition = playingIndex;
        // Warms the cache for up to two rows on each side, skipping the row about to play since
        // playUrl fetches it now.
        preloadVoices(playingIndex, false);

        // Plays through the audio proxy's URL instead of the raw one, so cached or preloaded audio
        // can be served.
        String voiceUrl = com.shuyu.waveview.Manager.newInstance().getProxy(mActivity).getProxyUrl(voice.voice);
        player.playUrl(voiceUrl);
        // Message 4 tells the handler which row is now playing; it stores arg1 and shows the
        // loading shadow when the clip is not cached yet.
        if (playHandler != null) {
            Message message = Message.obtain();
            message.what = 4;
            message.arg1 = playingPosition;
            playHandler.sendMessage(message);
        }
    }

    /**
     * Returns true and shows a confirm dialog when a room float window or a single chat is active,
     * so callers must only play on false; the dialog's exit button leaves the room or closes the
     * chat and then plays the adapter's current row.
     */
    final boolean showExitRoomDialogIfNeeded() {
        if (QuitRoomFloatWindow.isShowing() || ComponentLauncher.isSingleChatting()) {
            DialogBuilder.create(getActivity())
                    .setMessage(ResourceUtils.getString(R.string.exit_room_can_use_function))
                    .configDialog(DialogBuilder.DEFAULT_STYLE)
                    .setNegativeButton(ResourceUtils.getString(R.string.cancel), null)
                    .setPositiveButton(ResourceUtils.getString(R.string.exit), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //退出房间
                            if (QuitRoomFloatWindow.isShowing()) {
                                // The user-id message is sent only for a current room with a
                                // non-zero lUid, and always before the exit message.
                                RoomInfo roomInfo = RoomManagerUtils.getCurrentRoom();
                                if (roomInfo != null && roomInfo.lUid != 0) {
                                    sendMessage(new RoomFloatMessages.UserIdMessage(roomInfo.lUid));
                                }
                                sendMessage(new RoomFloatMessages.RoomExitMessage());
                            } else if (ComponentLauncher.isSingleChatting()) {
                                ComponentLauncher.closeSingleChat();
                            }
                            if (adapter != null) {
                                playVoiceAt(adapter.getPlayingPosition());
                            }
                        }
                    })
                    .show();
            return true;
        }
        return false;
    }

    /**
     * Only runs when the adapter's current row is bound on screen; nothing happens for a voice
     * whose user is not in a room.
     */
    private void startTalkingAnimation() {
        if (adapter == null) {
            return;
        }
        int position = adapter.getPlayingPosition();
        UserVoice voice = adapter.getItem(position);
        if (voice == null) {
            return;
        }

        ImageView userView = (ImageView) adapter.getViewByPosition(position, R.id.voice_avatar);
        ImageView talkingView = (ImageView) adapter.getViewByPosition(position, R.id.voice_talking);
        if (userView == null || talkingView == null) {
            return;
        }

        if (voice.inRoom) {
            talkingView.setVisibility(View.VISIBLE);
            Drawable drawable;
            // Reuses an AnimationDrawable already set on the view so repeated calls restart it
            // instead of inflating a new one.
            if (talkingView.getDrawable() instanceof AnimationDrawable) {
                drawable = talkingView.getDrawable();
            } else {
                drawable = ContextCompat.getDrawable(mActivity, R.drawable.anim_voice_talking);
                talkingView.setImageDrawable(drawable);
            }
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).start();
            }
            //缩放动画
            ScaleAnimation scaleAnimation =
                    new ScaleAnimation(1, 0.9f, 1, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            // Scales the avatar between 100% and 90% around its centre, reversing every 500 ms
            // without end.
            scaleAnimation.setRepeatCount(Animation.INFINITE);
            scaleAnimation.setRepeatMode(Animation.REVERSE);
            scaleAnimation.setDuration(500);
            userView.startAnimation(scaleAnimation);
        }
    }

    /**
     * Hands the holder of the playing row to the adapter's detach hook so it can stop that row; a
     * row that is not laid out gives a null holder from findViewHolderForAdapterPosition.
     */
    private void releaseCurrentItem() {
        if (recyclerView != null && adapter != null) {
            int position = adapter.getPlayingPosition();
            if (position >= 0 && position < adapter.getItemCount()) {
                @SuppressWarnings("unchecked")
                BaseViewHolder baseViewHolder = (BaseViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
                adapter.onViewDetachedFromWindow(baseViewHolder);
            }
        }
    }

    /**
     * Wires list, adapter, snapping and scroll-idle autoplay, then starts the first load with the
     * cache enabled; runs from onActivityCreated after initView so all views exist.
     */
    private void initData() {
        LinearLayoutManager manager = new LinearLayoutManager(mActivity);
        manager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(manager);

        adapter = new TabVoiceAdapter(mActivity);
        adapter.setSexFilter(sexFilter);
        // Asks for the next page when ten items remain below the visible ones.
        adapter.setPreLoadNumber(10);
        adapter.bindToRecyclerView(recyclerView);
        adapter.setOnLoadMoreListener(this, recyclerView);
        adapter.setOnItemChildClickListener(new VoiceItemClickListener(this));

        snapHelper = new VoiceTabSnapHelper();
        snapHelper.setListener(new VoiceTabSnapHelper.SnapPositionListener() {
            @Override
            public void onPositionSnapped(int position) {
                // Snapping forward past the current row while the guide is visible counts as
                // having used the guide, so its preference is turned off for good and it is
                // hidden.
                if (position > adapter.getPlayingPosition() && guideView != null
                        && guideView.getVisibility() == View.VISIBLE) {
                    SpUtils.putBoolean(mActivity, "ShowVoiceListGuide", false);
                    tryLazyLoad();
                }
                // The adapter's position moves to the new row, while the old row, still held in
                // playingPosition, is stopped; the new row starts only when scrolling settles.
                adapter.setPlayingPosition(position);
                pauseVoiceAt(playingPosition);
            }
        });
        snapHelper.attachToRecyclerView(recyclerView);

        // Debounces autoplay: each idle state schedules playback after 500 ms, and any further
        // scroll cancels it, so only the row where the user stops plays.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private Runnable pendingRunnable;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A new idle state replaces a still-pending run so at most one autoplay is queued.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (pendingRunnable != null) {
                        ThreadUtils2.removeCallbacks(pendingRunnable);
                        pendingRunnable = null;
                    }
                    pendingRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // Auto-play is skipped while isShowing() reports true, which is
                            // the state the exit dialog ends with a room-exit message, or while a
                            // single chat is open.
                            if (adapter != null && !QuitRoomFloatWindow.isShowing()
                                    && !ComponentLauncher.isSingleChatting()) {
                                Logger.tag(TAG).d("自动播放:" + adapter.getPlayingPosition());
                                playVoiceAt(adapter.getPlayingPosition());
                            }
                        }
                    };
                    ThreadUtils2.postDelayed(pendingRunnable, 500);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (pendingRunnable != null) {
                    ThreadUtils2.removeCallbacks(pendingRunnable);
                    pendingRunnable = null;
                }
            }
        });

        // Paging comes from the adapter's load-more, so only pull-to-refresh is enabled on the
        // refresh layout.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setOnRefreshListener(this);
        loadVoices(true);
    }

    /**
     * Stopping and nulling the player and clearing queued handler messages keeps status updates
     * from touching views that no longer exist.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (player != null) {
            player.stop();
            player = null;
        }
        if (playHandler != null) {
            playHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Fallback used by every chat path that cannot open an existing conversation.
     */
    private void showChatDialog(UserVoice voice) {
        chatDialog = VoiceMessageDialog.newInstance(voice);
        chatDialog.showAllowingStateLoss(getChildFragmentManager(), "TabVoiceChatDialog");
    }

    @Override
    public void onLoadMoreRequested() {
        loadVoices(false);
    }

    /**
     * On the first page this resets requestPage to 1 and sends refreshPending; with isCache it
     * also shows cached data while the request runs. Later pages send the current requestPage with
     * the flag false.
     */
    private void loadVoices(boolean isCache) {
        boolean isRefresh = false;
        if (pageIndex == 1) {
            isRefresh = refreshPending;
            requestPage = 1;
            if (isCache) {
                loadCachedVoices();
            }
        }

        addObserver(MaiMaiAgent.getVoices(requestPage, pageSize, sexFilter, isRefresh, 0, 0)
                .subscribeWith(new HttpObserver<HttpResponse<List<UserVoice>>>() {
                    @Override
                    protected void onSuccess(HttpResponse<List<UserVoice>> data) {
                        if (adapter != null && stateView != null) {
                            handleVoiceResponse(data, false);
                        }
                    }

                    @Override
                    protected void onFailure(BaseException e) {
                        // The error state is shown only for a first page with nothing listed, so
                        // cached or earlier data stays visible on failure.
                        if (pageIndex == 1
                                && adapter != null && adapter.getData().size() <= 0
                                && stateView != null) {
                            stateView.setViewState(2);
                        }
                        if (pageIndex > 1 && adapter != null) {
                            adapter.loadMoreFail();
                        }
                        // Offline failures add a toast with error code -1.
                        if (!NetUtils.isNetworkAvailable()) {
                            ToastUtils.showToast(ResourceUtils.getFormattedString(R.string.comm_error_code, new Object[]{"-1"}));
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Ends the pull-to-refresh spinner after success or failure.
                        if (refreshLayout != null) {
                            refreshLayout.finishRefresh();
                        }
                    }
                }));
    }

    /**
     * Resetting pageIndex sends the next request as a first page; the cache is skipped so only
     * fresh data replaces the list.
     */
    @Override
    public void onRefresh(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
        pageIndex = 1;
        loadVoices(false);
    }

    /**
     * Cached and network data both pass here; isCache leaves pageIndex and requestPage untouched
     * and skips the cache write, so a later network reply is still treated as the first page and
     * replaces the cached rows.
     */
    private void handleVoiceResponse(HttpResponse<List<UserVoice>> response, boolean isCache) {
        //第一页的数据要清空
        if (pageIndex == 1) {

            adapter.setSexFilter(sexFilter);

            // State 0 shows the list; empty or missing first-page data falls to state 2 below.
            if (response != null && response.data != null && response.data.size() > 0) {
                stateView.setViewState(0);
                if (!isCache) {
                    pageIndex++;
                }

                refreshPending = false;
                // Scroll to the top before replacing data so the snapped row and playing position
                // 0 match.
                recyclerView.scrollToPosition(0);
                adapter.setNewData(response.data);
                adapter.loadMoreComplete();
                // A full page of 20 moves requestPage on; a short page sets it back to 1, so the
                // next load-more asks for page 1 again.
                if (response.data.size() >= pageSize) {
                    if (!isCache) {
                        requestPage++;
                    }
                } else {
                    if (!isCache) {
                        requestPage = 1;
                    }
                }

                // A new first page always restarts playback at row 0, when the fragment is visible
                // and no room or chat blocks it.
                adapter.setPlayingPosition(0);
                if (isUserVisible() && !QuitRoomFloatWindow.isShowing()
                        && !ComponentLauncher.isSingleChatting()) {
                    playVoiceAt(0);
                }
                if (!isCache) //缓存数据不再写回本地
                {
                    // Snapshots the rows now shown so the posted cache write stores only this
                    // first page even if the adapter's list grows before it runs.
                    final List<UserVoice> cacheVoices = new ArrayList<>(response.data);
                    MainThreadPoster.post(new Runnable() {
                        @Override
                        public void run() {
                            CacheUtils.putList(cacheVoices, VOICE_LIST_KEY);
                        }
                    });
                }
            } else {
                stateView.setViewState(2);
                adapter.getData().clear();
                adapter.setNewData(null);
            }
        } else {
            // Later pages: after a full page of 20 with requestPage 2, the next request is page 3;
            // after 7 items requestPage returns to 1; an empty reply adds nothing and also returns
            // requestPage to 1.
            adapter.loadMoreComplete();
            if (response != null && response.data != null && response.data.size() > 0) {
                pageIndex++;

                if (response.data.size() >= pageSize) {
                    requestPage++;
                } else {
                    requestPage = 1;
                }
                adapter.addData(response.data);

            } else {
                pageIndex++;
                requestPage = 1;
            }
        }
    }

    /**
     * Reads the cache off the main thread and delivers it on the main thread; a null list
     * completes without emitting, so nothing changes.
     */
    private void loadCachedVoices() {
        Observable.create(new ObservableOnSubscribe<HttpResponse<List<UserVoice>>>() {
            @Override
            public void subscribe(ObservableEmitter<HttpResponse<List<UserVoice>>> observableEmitter) throws Exception {
                List<UserVoice> cachedVoices = CacheUtils.getList(UserVoice.class, VOICE_LIST_KEY);
                if (cachedVoices == null) {
                    observableEmitter.onComplete();
                } else {
                    HttpResponse<List<UserVoice>> response = new HttpResponse<>();
                    response.data = cachedVoices;
                    observableEmitter.onNext(response);
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<HttpResponse<List<UserVoice>>>() {
                    @Override
                    public void accept(HttpResponse<List<UserVoice>> data) throws Exception {
                        // Applied only while pageIndex is still 1, so a network page that arrived
                        // first is not overwritten by older cached rows.
                        if (pageIndex == 1) {
                            handleVoiceResponse(data, true);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.tag(TAG).d("load cached voices failed: " + throwable);
                    }
                });
    }

    /**
     * 处理播放位置前后各2条的语音资源数据
     *
     * @param currentPosition  播放位置
     * @param includeSelf 是否包括播放位置本身
     */
    private void preloadVoices(int currentPosition, boolean includeSelf) {
        // The window covers two rows each side; at currentPosition 5 without self it preloads rows
        // 3, 4, 6 and 7.
        if (adapter == null) {
            return;
        }

        for (int i = currentPosition - 2; i <= currentPosition + 2; i++) {
            if (includeSelf || currentPosition != i) { //是否包括当前的页面
                // Indices that give no item, as near either end of the list, are skipped.
                UserVoice voice = adapter.getItem(i);
                if (voice != null && !TextUtils.isEmpty(voice.voice)) {
                    com.danikula.videocache.HttpProxyCacheServer audioDownloader = com.shuyu.waveview.Manager.newInstance().getProxy(mActivity);
                    audioDownloader.preload(voice.voice);
                }
            }
        }
    }

    /**
     * 停止播放，并重置该位置的播放状态
     *
     * @param currentPosition 要重置的位置
     */
    final void pauseVoiceAt(int currentPosition) {
        // Pauses the shared player whatever row is passed, then resets only that row's views.
        if (player != null) {
            player.pause();
        }
        if (adapter == null) {
            return;
        }
        adapter.stopVoiceAnimation(currentPosition);

        BGAProgressBar playProgressBar = (BGAProgressBar) adapter.getViewByPosition(currentPosition,
                R.id.voice_progressbar);
        View shadowView = adapter.getViewByPosition(currentPosition, R.id.voice_play_shadow_view);
        View pauseShadowView = adapter.getViewByPosition(currentPosition, R.id.voice_pause_shadow_view);

        // The row is reset only when all three views are bound, i.e. the row is on screen.
        if (playProgressBar != null && shadowView != null && pauseShadowView != null) {
            playProgressBar.setProgress(0);
            shadowView.setVisibility(View.VISIBLE);
            pauseShadowView.setVisibility(View.GONE);
        }
    }

    /**
     * Turns the audio player's status messages into UI on the row it last saw in message 4;
     * static, so it holds the adapter but not the fragment.
     */
    private static class VoicePlayHandler extends Handler {
        private TabVoiceAdapter adapter;
        /**
         * Separate from the fragment's field; updated only by message 4 from playVoiceAt.
         */
        private int playingPosition;
        /**
         * Set by message 2 and used to turn message 1 progress into a percentage.
         */
        private int duration;
        private int progress;

        public VoicePlayHandler(TabVoiceAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (adapter == null) {
                return;
            }
            // Message 4 must be read before the views are looked up so they belong to the newly
            // playing row.
            if (msg.what == 4) {
                playingPosition = msg.arg1;
            }

            BGAProgressBar playProgressBar = (BGAProgressBar) adapter.getViewByPosition(playingPosition,
                    R.id.voice_progressbar);
            View shadowView = adapter.getViewByPosition(playingPosition, R.id.voice_play_shadow_view);
            View pauseShadowView = adapter.getViewByPosition(playingPosition, R.id.voice_pause_shadow_view);
            View rotateView = adapter.getViewByPosition(playingPosition, R.id.voice_voice);
            View loadingShaowView = adapter.getViewByPosition(playingPosition,
                    R.id.voice_loading_shadow_view);

            // Messages for a row that is not on screen are dropped, except that message 4 has
            // already stored its position.
            if (playProgressBar != null && shadowView != null
                    && pauseShadowView != null && rotateView != null && loadingShaowView != null) {
                switch (msg.what) {
                    // Message 0 logs a finished clip and -28 a playback error; both reset the row,
                    // and -28 also toasts code -1 when offline.
                    case -28:
                    case 0: {
                        if (msg.what == 0) {
                            Logger.tag(TAG).d("播放结束：" + playingPosition);
                        } else if (msg.what == -28) {
                            Logger.tag(TAG).d("播放错误：" + playingPosition);
                        } else if (msg.what == 3) {
                            Logger.tag(TAG).d("播放暂停：" + playingPosition);
                        }

                        if (msg.what == -28) {
                            if (!NetUtils.isNetworkAvailable()) {
                                ToastUtils.showToast(ResourceUtils.getFormattedString(R.string.comm_error_code, new Object[]{"-1"}));
                            }
                        }
                        //都停止
                        adapter.stopVoiceAnimation(playingPosition);
                        playProgressBar.setProgress(0);
                        shadowView.setVisibility(View.VISIBLE);
                        loadingShaowView.setVisibility(View.GONE);
                        rotateView.animate().cancel();
                        rotateView.setRotation(0);
                        break;
                    }
                    // Message 3 logs a pause and resets the row the same way, with no toast.
                    case 3:
                        Logger.tag(TAG).d("播放暂停：" + playingPosition);
                        //都停止
                        adapter.stopVoiceAnimation(playingPosition);
                        playProgressBar.setProgress(0);
                        shadowView.setVisibility(View.VISIBLE);
                        loadingShaowView.setVisibility(View.GONE);
                        rotateView.animate().cancel();
                        rotateView.setRotation(0);
                        break;
                    // msg.obj holds the elapsed time; with duration 6000 and progress 1500 the bar
                    // shows 25.
                    case 1:
                        progress = (int) msg.obj;
                        playProgressBar.setProgress((int) ((progress * 1.0f / duration) * 100));
                        break;
                    // msg.obj holds the clip duration, stored for later progress messages.
                    case 2:
                        Logger.tag(TAG).d("播放准备好了：" + playingPosition);
                        duration = (int) msg.obj;
                        adapter.startVoiceAnimation(playingPosition);
                        shadowView.setVisibility(View.GONE);
                        loadingShaowView.setVisibility(View.GONE);
                        // One full turn per 5000 ms of audio; a 12500 ms clip turns 900 degrees,
                        // i.e. 2.5 turns, over its whole length.
                        if (duration > 0) {
                            rotateView.animate()
                                    .rotation((duration / 5000f) * 360)
                                    .setDuration(duration)
                                    .start();
                        }
                        break;
                    case 4:
                        Logger.tag(TAG).d("播放开始：" + playingPosition);
                        UserVoice userVoice = adapter.getItem(playingPosition);
                        // The loading shadow is hidden when the proxy already has the clip cached
                        // and shown, with the play shadow hidden, while it still has to load.
                        if (userVoice != null && com.shuyu.waveview.Manager.newInstance()
                                .getProxy(AppContext.get())
                                .isCached(userVoice.voice)) {
                            loadingShaowView.setVisibility(View.GONE);
                        } else {
                            loadingShaowView.setVisibility(View.VISIBLE);
                            shadowView.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        }
    }

    /**
     * 点击事件
     */
    class VoiceItemClickListener implements BaseQuickAdapter.OnItemChildClickListener {
        /**
         * Held explicitly so the nested observers and callbacks can reach the fragment's adapter,
         * dialogs and methods.
         */
        final VoiceListFragment fragment;

        VoiceItemClickListener(VoiceListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            // The item is read from the fragment's adapter by position; a missing item or a second
            // tap on the same view within 1000 ms is ignored.
            UserVoice voice = (UserVoice) fragment.adapter.getItem(position);
            if (voice == null) {
                return;
            }

            if (ClickUtils.isFastClick(view, 1000)) {
                return;
            }

            if (view.getId() == R.id.voice_chat) {
                if (fragment.getActivity() instanceof BaseActivity) {
                    // A chat dialog still open from an earlier tap is dismissed before a new
                    // session is requested.
                    if (fragment.chatDialog != null) {
                        fragment.chatDialog.dismissAllowingStateLoss();
                    }
                    AppState.sendSource = "voice";
                    // Creates a session between the current user and the voice's author;
                    // CreateChatSessionObserver then picks between opening the chat and the
                    // message dialog.
                    fragment.addObserver(MaiMaiAgent.createChatSession(UserInfoHelper.getUid2(), voice.uid)
                            .subscribeWith(new CreateChatSessionObserver(this, voice)));
                }
            } else if (view.getId() == R.id.voice_follow) {
                // Marks the next first-page load as a refresh.
                fragment.refreshPending = true;
                fragment.followUser(voice, position);
            } else if (view.getId() == R.id.voice_sex) {
                // Cycles 0 to 1 to 2 and back to 0; any other value is left as it is. autoRefresh
                // then reloads page 1 through onRefresh with the new filter.
                switch (fragment.sexFilter) {
                    case 0: {
                        fragment.sexFilter = 1;
                        break;
                    }
                    case 1: {
                        fragment.sexFilter = 2;
                        break;
                    }
                    case 2: {
                        fragment.sexFilter = 0;
                        break;
                    }
                }
                fragment.refreshLayout.autoRefresh();
            } else if (view.getId() == R.id.voice_avatar) {
                // Users in a room lead to a room-entry confirm; others to their profile. Each path
                // sets its own AppState source.
                if (voice.inRoom) {
                    AppState.roomSource = "voice";
                    EnterRoomHelper.confirmEnterRoom((FragmentActivity) fragment.mActivity, voice.roomId);
                } else {
                    ActivityLauncher.openUserZone((Context) fragment.mActivity, voice.uid);
                    AppState.userZoneSource = "voice";
                }
            } else if (view.getId() == R.id.voice_like_img) {
                // Offline taps toast error code -1 and change nothing.
                fragment.refreshPending = true;
                if (!NetUtils.isNetworkAvailable()) {
                    ToastUtils.showToast(ResourceUtils.getFormattedString(R.string.comm_error_code, new Object[]{"-1"}));
                    return;
                }
                // The like animation plays only when turning a like on; the like button is hidden
                // and restored after 1200 ms by SwitchViewRunnable.
                if (!voice.like) {
                    ImageView likeAnim = (ImageView) fragment.adapter.getViewByPosition(position, R.id.voice_like_anim);
                    Drawable drawable = ContextCompat.getDrawable(fragment.mActivity, R.drawable.anim_voice_like);
                    if (likeAnim != null && drawable instanceof AnimationDrawable) {
                        likeAnim.setVisibility(View.VISIBLE);
                        AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
                        likeAnim.setImageDrawable(animationDrawable);
                        animationDrawable.start();
                        view.setVisibility(View.INVISIBLE);
                        ThreadUtils2.postDelayed(new SwitchViewRunnable(this, view, likeAnim), 1200);
                    }
                }
                // Requests the opposite of the current like state, then updates the item locally
                // without waiting for the reply.
                fragment.addObserver(MaiMaiAgent.likeVoice(voice.uid, !voice.like)
                        .subscribeWith(new LikeVoiceObserver(this)));
                // With 10 likes and like false this gives 11 and like true; a count that falls
                // below zero is shown as 0.
                voice.likes = voice.like ? (voice.likes - 1) : (voice.likes + 1);
                //更新页面
                TextView likeNumView = (TextView) fragment.adapter.getViewByPosition(position, R.id.voice_like_num);
                if (likeNumView != null) {
                    if (voice.likes < 0) {
                        likeNumView.setText(CountFormatter.format(0));
                    } else {
                        likeNumView.setText(CountFormatter.format(voice.likes));
                    }
                }
                voice.like = !voice.like;
                ImageView likeImgView = (ImageView) fragment.adapter.getViewByPosition(position, R.id.voice_like_img);
                if (likeImgView != null) {
                    if (voice.like) {
                        likeImgView.setImageResource(R.drawable.ic_voice_item_like);
                    } else {
                        likeImgView.setImageResource(R.drawable.ic_voice_item_unlike);
                    }
                }

                //同步其他相同对象的ui
                for (UserVoice userVoice : fragment.adapter.getData()) {
                    // The same author can appear in several rows, so their count and state are
                    // copied to every row with the same uid.
                    if (userVoice.uid == voice.uid) {
                        userVoice.likes = voice.likes;
                        userVoice.like = voice.like;
                    }
                }

            } else if (view.getId() == R.id.voice_play_shadow_view) {
                // Plays the tapped row unless an active room or chat shows the exit dialog first.
                if (!fragment.showExitRoomDialogIfNeeded()) {
                    fragment.playVoiceAt(position);
                }
            } else if (view.getId() == R.id.voice_pause_shadow_view) {
                fragment.pauseVoiceAt(position);
            } else if (view.getId() == R.id.iv_voice_report) {
                // Opens the report screen with 5 and the author's uid.
                ReportActivity.Companion.start(fragment.mActivity, 5, voice.uid);
            }
        }

        /**
         * Only prints failures; the like change already shown stays either way.
         */
        class LikeVoiceObserver extends HttpObserver<HttpResponse<String>> {
            final VoiceItemClickListener listener;

            LikeVoiceObserver(VoiceItemClickListener listener) {
                this.listener = listener;
            }

            @Override
            protected void onFailure(BaseException e) {
                e.printStackTrace();
            }

            @Override
            protected void onSuccess(HttpResponse<String> data) {

            }
        }

        /**
         * Handles the create-session reply: on success it looks in the local conversation table
         * for the returned conversation, and on any failure it shows the message dialog.
         */
        class CreateChatSessionObserver extends HttpObserver<HttpResponse<Conversation>> {
            final VoiceItemClickListener listener;
            final UserVoice userVoice;

            CreateChatSessionObserver(VoiceItemClickListener listener, UserVoice user) {
                this.listener = listener;
                this.userVoice = user;
            }

            /**
             * The local lookup runs on the IO scheduler and its result is handled on the main
             * thread.
             */
            @Override
            protected void onSuccess(HttpResponse<Conversation> data) {
                Observable.create(new ConversationQuery(this))
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new ConversationsLoadedConsumer(this, data),
                                new ChatSessionErrorConsumer(this));
            }

            @Override
            protected void onFailure(BaseException e) {
                listener.fragment.showChatDialog(userVoice);
            }

            /**
             * Emits every stored conversation of the current user in one list.
             */
            class ConversationQuery implements ObservableOnSubscribe<List<Conversation>> {
                final CreateChatSessionObserver observer;

                ConversationQuery(CreateChatSessionObserver observer) {
                    this.observer = observer;
                }

                @Override
                public void subscribe(ObservableEmitter<List<Conversation>> observableEmitter) throws Exception {
                    observableEmitter.onNext(AppImDatabase.getInstance(AppContext.get()).conversationDao().getConversation(UserInfoHelper.getUid2()));
                    observableEmitter.onComplete();
                }
            }

            /**
             * Opens the chat when a stored conversation has the same gid as the one the server
             * returned, and otherwise shows the message dialog.
             */
            class ConversationsLoadedConsumer implements Consumer<List<Conversation>> {
                final CreateChatSessionObserver observer;
                final HttpResponse data;

                ConversationsLoadedConsumer(CreateChatSessionObserver observer, HttpResponse data) {
                    this.observer = observer;
                    this.data = data;
                }

                @Override
                public void accept(List<Conversation> conversations) throws Exception {
                    // An empty list or no gid match reaches showChatDialog; a match opens the chat
                    // and returns.
                    if (!conversations.isEmpty()) {
                        for (Conversation conversation : conversations) {
                            if (conversation.gid != null && conversation.gid.equals(((Conversation) data.data).gid)) {
                                UserZoneActivity.startChat((BaseActivity) observer.listener.fragment.getActivity(),
                                        observer.userVoice.uid, "", new RetryResultCallback(this));
                                return;
                            }
                        }
                    }
                    observer.listener.fragment.showChatDialog(observer.userVoice);
                }

                /**
                 * Callback passed to startChat that maps its error code to a toast.
                 */
                class RetryResultCallback implements ResultCallback<Integer, Object> {
                    final ConversationsLoadedConsumer consumer;

                    RetryResultCallback(ConversationsLoadedConsumer consumer) {
                        this.consumer = consumer;
                    }

                    @Override
                    public void onResult(Integer errorCode, Object data) {
                        // Only error code 1000 is answered, with the please_try_again string
                        // passed to ToastUtils.showShort.
                        if (errorCode == 1000) {
                            com.blankj.utilcode.util.ToastUtils.showShort(R.string.please_try_again);
                        }
                    }
                }
            }

            /**
             * Errors in the conversation lookup fall back to the message dialog, as for a failed
             * session request.
             */
            class ChatSessionErrorConsumer implements Consumer<Throwable> {
                final CreateChatSessionObserver observer;

                ChatSessionErrorConsumer(CreateChatSessionObserver observer) {
                    this.observer = observer;
                }

                @Override
                public void accept(Throwable throwable) throws Exception {
                    observer.listener.fragment.showChatDialog(observer.userVoice);
                }
            }
        }

        /**
         * Restores the like button and hides the animation view after the like animation delay.
         */
        class SwitchViewRunnable implements Runnable {
            final VoiceItemClickListener listener;
            final View view;
            final ImageView imageView;

            SwitchViewRunnable(VoiceItemClickListener listener, View view, ImageView imageView) {
                this.listener = listener;
                this.view = view;
                this.imageView = imageView;
            }

            @Override
            public void run() {
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }
                if (imageView != null) {
                    imageView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Checks the network and the author's rela value before sending: 5 and 1 each show their own
     * failure toast and stop.
     */
    private void followUser(UserVoice voice, final int position) {
        if (!NetUtils.isNetworkAvailable()) {
            ToastUtils.showToast(ResourceUtils.getFormattedString(R.string.comm_error_code, new Object[]{"-1"}));
            return;
        }

        if (voice.rela == 5) {
            ToastUtils.showToast(R.string.zone_follow_fail);
            return;
        }

        if (voice.rela == 1) {
            ToastUtils.showToast(R.string.zone_follow_fail_ban);
            return;
        }

        // Sends an attention update that adds only this author and removes nobody.
        List<Long> addUids = new ArrayList<Long>();
        List<Long> removeUids = new ArrayList<Long>();
        addUids.add(voice.uid);
        addObserver(MaiMaiAgent.userRelationUpdate(UserInfoHolder.getUserId().lUid,
                ERelaType.ERelaAttention.value(), addUids, removeUids)
                .subscribeWith(new HttpObserver<HttpResponse<EditRelaListRsp>>() {
                    @Override
                    protected void onSuccess(HttpResponse<EditRelaListRsp> data) {
                        ToastUtils.showToast(R.string.succeed);
                        if (adapter != null) {
                            // On success rela becomes 3, the row's follow button is hidden, and
                            // rows by the same author get the same rela.
                            voice.rela = 3;
                            View followView = adapter.getViewByPosition(position, R.id.voice_follow);
                            if (followView != null) {
                                followView.setVisibility(View.GONE);
                            }
                            for (UserVoice userVoice : adapter.getData()) {
                                if (userVoice.uid == voice.uid) {
                                    userVoice.rela = voice.rela;
                                }
                            }
                        }
                    }

                    @Override
                    protected void onFailure(BaseException e) {
                        e.printStackTrace();
                        // The generic failure toast appears only when showServerMsg returns false.
                        if (!e.showServerMsg()) {
                            ToastUtils.showToast(R.string.failed);
                        }
                    }
                }));
    }

    /**
     * 关注关系变化后，通知列表做更改
     *
     * @param message 数据对象
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditRelaListResponse(ChatRoomModels.LongFlagHolder message) {
        // Event handler run on the main thread: every row whose author matches the event id gets
        // rela 3 when the flag is set and 0 otherwise, and is rebound by notifyItemChanged.
        if (message != null && adapter != null) {
            int itemCount = adapter.getItemCount();
            for (int i = 0; i < itemCount; i++) {
                UserVoice voice = adapter.getItem(i);
                if (voice != null && voice.uid == message.id) {
                    voice.rela = message.flag ? 3 : 0;
                    adapter.notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * 隐藏引导图并取消其动画
     */
    private void tryLazyLoad() {
        // Hides the guide and cancels the bounce animator showGuide stored in the view's tag.
        if (guideView != null) {
            guideView.setVisibility(View.GONE);
            Object animator = guideView.getTag(R.id.key_voice_scale_anim);
            if (animator instanceof ObjectAnimator) {
                ((ObjectAnimator) animator).cancel();
            }
        }
    }

    private void showGuide() {
        if (guideView != null && isUserVisible()) {
            // The guide shows until the preference is turned off, which happens when the user
            // snaps forward while it is visible.
            boolean isShow = SpUtils.getBoolean(mActivity, "ShowVoiceListGuide", true);
            if (isShow) {
                guideView.setVisibility(View.VISIBLE);
                // Bounces the guide up 15dp and back every 1500 ms without end.
                ObjectAnimator animator = ObjectAnimator.ofFloat(guideView, "translationY", 0,
                        -ResourceUtils.dp2px(mActivity, 15), 0);
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.setDuration(1500);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.start();
                // Stored in the tag so tryLazyLoad can cancel it later.
                guideView.setTag(R.id.key_voice_scale_anim, animator);
            }
        }
    }
}
