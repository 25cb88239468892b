/*
 * Shows the PK square: a list of PK games, waiting challenges first and started or running ones
 * after them, under a header that shows the top three users of the PK ranking. The list is loaded
 * from PKRequests.getPkList on start, on pull-to-refresh and on network reconnect. It is then kept
 * current by GameInfoNotify broadcasts, accept responses and countdown-finished events, all of
 * which go through updateListWithGame or direct removal from the adapter's data list. A one-second
 * repeating task sends countdown tick events while the view exists and is cancelled in
 * onDestroyView, which also reports leaving the square to the server.
 */
package com.melnotia.maimai.pk;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.blankj.utilcode.util.ThreadUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.R;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.base.SwipeBackFragment;
import com.melnotia.maimai.gift.GiftUtil;
import com.melnotia.maimai.holder.GameInfoHolder;
import com.melnotia.maimai.holder.PlayerState;
import com.melnotia.maimai.netstate.NetConnectedEvent;
import com.melnotia.maimai.netstate.NetDisconnectedEvent;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.GameInfoNotify;
import com.melnotia.maimai.net.model.pk.GameInfo;
import com.melnotia.maimai.net.model.pk.GameInfoWrapper;
import com.melnotia.maimai.net.model.pk.PkRankConfig;
import com.melnotia.maimai.pk.net.PKRequests;
import com.melnotia.maimai.ui.glide.ImageLoader2;
import com.melnotia.maimai.ui.widget.HeadView;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.view.CountDownTimeView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * PK 广场
 */
public class PKSquareFragment extends SwipeBackFragment {

    /**
     * The views below are looked up in initView, so any code that uses them must run after it.
     */
    private RecyclerView recyclerView;
    private PkListAdapter adapter;
    private View startPkButton;
    private View noDataView;
    private SmartRefreshLayout refreshLayout;
    private HeadView headView;
    private Handler handler;
    /**
     * Inflated once in initView and reused: each successful load removes all headers and adds this
     * one again.
     */
    private View rankHeaderView;

    public static PKSquareFragment newInstance() {
        return new PKSquareFragment();
    }

    /**
     * On success the list is rebuilt in place. Games for which isLaunchPk() is true come first and
     * all other games after them, each group keeping the server's order. A null data object or
     * null pkList shows the empty view instead.
     */
    private void loadPkList() {
        PKRequests.getPkList(1, 100).subscribe(new HttpObserver<HttpResponse<GameInfoWrapper>>() {
            @Override
            protected void onSuccess(HttpResponse<GameInfoWrapper> listHttpResponse) {
                Logger.log("==pklist== listHttpResponse=%s", listHttpResponse);
                // The response can arrive after the fragment has left its activity; in that case
                // the views are not touched.
                if (getActivity() == null) {
                    return;
                }
                if (listHttpResponse.data == null || listHttpResponse.data.pkList == null) {
                    noDataView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    noDataView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    adapter.getData().clear();
                    List<GameInfo> waitingPk = new ArrayList<>();
                    List<GameInfo> pkList = new ArrayList<>();
                    // Example: a server list [P1, W1, P2, W2], where W marks isLaunchPk(), becomes
                    // [W1, W2, P1, P2].
                    for(GameInfo gameInfo : listHttpResponse.data.pkList) {
                        if(gameInfo.isLaunchPk()) {
                            waitingPk.add(gameInfo);
                        } else {
                            pkList.add(gameInfo);
                        }
                    }
                    waitingPk.addAll(pkList);
                    adapter.getData().addAll(waitingPk);
                    adapter.notifyDataSetChanged();
                    // Removing the headers first keeps a single rank header, even though every
                    // refresh adds it again. The row binding in PkListAdapter assumes that exactly
                    // one header sits at adapter position 0.
                    adapter.removeAllHeaderView();
                    adapter.addHeaderView(rankHeaderView);
                    bindRankHeader(listHttpResponse.data.pkRankConfig);
                }
            }

            // Runs after success or failure, so refreshLayout.finishRefresh() is called either way.
            @Override
            public void onFinish() {
                super.onFinish();
                refreshLayout.finishRefresh();
            }

            @Override
            protected void onFailure(BaseException e) {
                Logger.error(e, "==pklist==");
            }
        });
    }

    /**
     * The adapter is bound to recyclerView, so initView must have run first. A child click only
     * comes from the accept button, which convert registers on waiting rows, so the clicked item
     * is a waiting challenge.
     */
    private void setupAdapter() {
        adapter = new PkListAdapter();
        adapter.bindToRecyclerView(recyclerView);

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                final GameInfo gameInfo = (GameInfo) adapter.getItem(position);
                // Accepts the clicked challenge. Result code 12008 is treated as success by isOk,
                // so onSuccess runs for it.
                PKRequests.acceptPk(gameInfo.gameId).subscribe(new HttpObserver<HttpResponse<GameInfo>>() {
                    @Override
                    public boolean isOk(int code) {
                        return super.isOk(code) || code == 12008;
                    }

                    @Override
                    protected void onSuccess(HttpResponse<GameInfo> gameInfoHttpResponse) {
                        // For 12008 the returned game is only merged into the list. Any other
                        // success closes the square through PkController, sends the game in a
                        // GameInfoHolder, and also sends a PlayerState for the accepter when the
                        // accepter's roomId equals AppState.currentRoomId.
                        if (gameInfoHttpResponse.code == 12008) {
                            updateListWithGame(gameInfoHttpResponse.data);
                        } else {
                            PkController.getInstance().postSquareCloseEvent();
                            sendMessage(new GameInfoHolder(gameInfoHttpResponse.data));
                            if(AppState.currentRoomId == gameInfoHttpResponse.data.accepter.roomId) {
                                sendMessage(new PlayerState(gameInfoHttpResponse.data.accepter, true));
                            }
                        }
                    }

                    @Override
                    protected void onFailure(BaseException e) {
                        // Error code 12007 removes the clicked game from the list and shows the
                        // error's message. Other errors show a generic message only when
                        // showServerMsg() returns false.
                        if (e.getmErrCode() == 12007) {
                            adapter.getData().remove(gameInfo);
                            adapter.notifyDataSetChanged();
                            ToastUtils.showToast(e.getMessage());
                        } else {
                            if(!e.showServerMsg()) {
                                ToastUtils.showToast(R.string.something_is_wrong);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Holds the last dialog shown so that a later click can pass it to transaction.remove before a
     * new dialog is created.
     */
    PickGiftDialog giftPickDialog;

    private void setupListeners() {

        startPkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if(getActivity() == null) {
                return;
            }
                try {
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    if (giftPickDialog != null) {
                        transaction.remove(giftPickDialog);
                    }
                    // A new dialog is created on every click. showAllowingStateLoss lets it be
                    // shown even after the activity has saved its state.
                    giftPickDialog = PickGiftDialog.newInstance();
                    giftPickDialog.showAllowingStateLoss(getActivity().getSupportFragmentManager(), "GiftPickDialog");
                } catch (Throwable t) {

                }

            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadPkList();
            }
        });

        // Back goes through PkController.postSquareCloseEvent rather than finishing the activity
        // here; a successful accept makes the same call.
        headView.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PkController.getInstance().postSquareCloseEvent();
            }
        });

    }

    private ThreadUtils.Task countDownTask = null;

    /**
     * Each onSuccess posts a CountDownTickEvent. The task is kept in countDownTask so tryLazyLoad
     * can hand it to ThreadUtils.cancel when the view is destroyed.
     */
    private void startCountDown() {
        countDownTask = new ThreadUtils.SimpleTask<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                sendMessage(new CountDownTimeView.CountDownTickEvent());
            }

            @Override
            public Boolean doInBackground() throws Throwable {
                return false;
            }
        };
        // Schedules the task to repeat every second on ThreadUtils' IO pool. doInBackground does
        // no work and only returns false, so each run just leads to onSuccess.
        ThreadUtils.executeByIoAtFixRate(countDownTask, 1, TimeUnit.SECONDS);
    }

    private void initView() {
        headView = findViewById(R.id.comm_title_ll);
        recyclerView = findViewById(R.id.square_list);
        startPkButton = findViewById(R.id.square_start_pk);
        noDataView = findViewById(R.id.no_data);
        refreshLayout = findViewById(R.id.refreshLayout);

        // The rank header is inflated with a null parent; the top three avatar views are taken
        // from it once here.
        rankHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.pk_rank_header, null);
        rankTop1Avatar = rankHeaderView.findViewById(R.id.ic_rank_top3_first);
        rankTop2Avatar = rankHeaderView.findViewById(R.id.ic_rank_top3_two);
        rankTop3Avatar = rankHeaderView.findViewById(R.id.ic_rank_top3_three);
    }

    @Override
    public boolean shouldUseStatusBar() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pk_square;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Order matters: views first, then the adapter that needs recyclerView, then listeners
        // that need startPkButton, refreshLayout and headView, and only then the first load, which
        // uses the adapter and rankHeaderView.
        initView();
        setupAdapter();
        setupListeners();
        loadPkList();
        startCountDown();
    }

    /**
     * Broadcast game updates arrive on the main thread and are merged the same way as the 12008
     * accept response.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBroadcastNotify(GameInfoNotify broadcastNotify) {
        Logger.log("==PKSquareFragment.onBroadcastNotify==, broadcastNotify=%s", broadcastNotify);
        updateListWithGame(broadcastNotify);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the one-second countdown task, so tick events stop once the view is gone.
        tryLazyLoad();
        // Reports leaving the square; both the response and any error are ignored.
        MaiMaiAgent.pkSquareLeave().subscribe(response -> { }, error -> { });
    }
    
    /**
     * Reloads the whole list after the network comes back, because broadcasts may have been missed
     * while it was down.
     */
    @Override
    @Subscribe
    public void onNetWorkChange(NetConnectedEvent b0) {
        Logger.log("==onNetWorkChange==");
        loadPkList();
    }

    /**
     * Removes the game whose countdown has ended. The match is made by GameInfo.equals, and
     * nothing is removed when gameInfo is null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPkFinish(CountDownTimeView.CountDownFinishedEvent finishedEvent) {
        if(finishedEvent.gameInfo != null) {
            adapter.getData().remove(finishedEvent.gameInfo);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    @Subscribe
    public void onNetWorkChange(NetDisconnectedEvent b0) {
        Logger.log("==onNetWorkChange==");
    }

    private void tryLazyLoad() {
        if (countDownTask != null) {
            ThreadUtils.cancel(countDownTask);
        }
    }

    ImageView rankTop1Avatar;
    ImageView rankTop2Avatar;
    ImageView rankTop3Avatar;

    /**
     * A click opens the ranking web page with the config's name and url and does nothing when the
     * config is null. The top three avatars are loaded from users at indexes 0, 1 and 2. A null
     * config or a shorter users list throws inside the try, so loading stops at that avatar and
     * the rest keep their previous images.
     */
    private void bindRankHeader(final PkRankConfig rankConfig) {
        rankHeaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rankConfig == null) {
                    return;
                }
                PkNavigator.openWebPage(getActivity(), rankConfig.name, rankConfig.url);
            }
        });

        try {
            ImageLoader2.load(getActivity(), rankTop1Avatar, rankConfig.users.get(0).headPortrait);
            ImageLoader2.load(getActivity(), rankTop2Avatar, rankConfig.users.get(1).headPortrait);
            ImageLoader2.load(getActivity(), rankTop3Avatar, rankConfig.users.get(2).headPortrait);
        } catch (Throwable t) {

        }

    }

    /**
     * Merges one game into the adapter's list, finding entries through GameInfo.equals with
     * contains, indexOf and remove. An abandoned game is removed. A started game moves to the head
     * of the started or running group. A new waiting challenge is added at the top. Running games
     * and other states leave the list as it is.
     */
    private void updateListWithGame(GameInfo gameInfo) {
        List<GameInfo> pkList = adapter.getData();

        if (gameInfo == null || pkList == null) {
            return;
        }
        //1. 放弃
        if (gameInfo.isAbandon()) {
            // Removal and refresh happen only when the game is in the list; an abandon for an
            // unknown game changes nothing.
            if (pkList.contains(gameInfo)) {
                pkList.remove(gameInfo);
                adapter.notifyDataSetChanged();
            }
        } else if (gameInfo.isStart()) {
            //2. 开始
            if(pkList.contains(gameInfo)) {
                // If the entry already in the list is started, running or abandoned, this start
                // update is ignored, so a repeated start notice neither moves it nor brings an
                // abandoned entry back.
                GameInfo originGameInfo = pkList.get(pkList.indexOf(gameInfo));
                if(originGameInfo.isStart() || originGameInfo.isPking() || originGameInfo.isAbandon()) {
                    return;
                }
            }
            //START 状态删除发起方的待PK消息
            pkList.remove(gameInfo);
            // The old entry, usually the starter's waiting challenge, is removed before the split,
            // so the game is listed once. Example: [W1, W2, P1] with a start for W2 gives waiting
            // [W1] and others [P1], then others becomes [W2, P1], and the list is [W1, W2, P1]
            // with W2 now drawn as a PK in progress.
            List<GameInfo> waitingPkList = new ArrayList<>();
            List<GameInfo> pkingList = new ArrayList<>();
            for(GameInfo info : pkList) {
                if(info.isLaunchPk()) {
                    waitingPkList.add(info);
                } else {
                    pkingList.add(info);
                }
            }

            pkingList.add(0, gameInfo);
            waitingPkList.addAll(pkingList);
            // The adapter's own list is cleared and refilled in place, so the adapter keeps the
            // same list object.
            pkList.clear();
            pkList.addAll(waitingPkList);

            adapter.notifyDataSetChanged();
        } else if (gameInfo.isLaunchPk()) {
            //3. 待接受
            if (!pkList.contains(gameInfo)) {
                // Putting a new challenge at index 0 keeps the waiting challenges ahead of all
                // other games.
                adapter.getData().add(0, gameInfo);
                adapter.notifyDataSetChanged();
            }
        }
        //4. pking 不处理
        else if (gameInfo.isPking()) {

        }

        if (adapter.getItemCount() >= 0) {
            noDataView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            noDataView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds one row per game. Only the container for the game's state is shown: the waiting one
     * when isLaunchPk() is true, the PK one when isStart() or isPking() is true, and neither
     * otherwise. Each section label appears only on the first row of its group.
     */
    class PkListAdapter extends PTBaseAdapter<GameInfo, BaseViewHolder> {
        public PkListAdapter() {
            super(R.layout.pk_square_item);
        }

        @Override
        protected void convert(BaseViewHolder helper, final GameInfo gameInfo) {
            if (gameInfo == null) {
                return;
            }

            // Adapter positions count the rank header as position 0, so the first game is at
            // position 1 and a game's index in the data list is its position minus 1.
            final int adapterPosition = helper.getAdapterPosition();
            GameInfo preGameInfo = null;
            // The previous game's index is position minus 2. Example: the row at position 3 is
            // data index 2 and reads the previous game at index 1. Position 1 has no previous
            // game, so preGameInfo stays null.
            if (adapterPosition > 1) {
                //列表有一个头部，上一条数据的下标为 adapterPosition - 2
                preGameInfo = getItem(adapterPosition - 2);
            }

            final View waitingPkContainer = helper.getView(R.id.waiting_pk);
            final View pkingContainer = helper.getView(R.id.pking);
            final View headerTag1 = helper.getView(R.id.header1);
            final View headerTag2 = helper.getView(R.id.header2);
            final CountDownTimeView countTime = helper.getView(R.id.count_time);
            countTime.setGameInfo(gameInfo);

            // headerTag1 marks the first waiting challenge. Waiting games always come first in the
            // list, so that is the row at position 1.
            if(gameInfo.isLaunchPk()) {
                waitingPkContainer.setVisibility(View.VISIBLE);
                pkingContainer.setVisibility(View.GONE);
                if(adapterPosition == 1) {
                    headerTag1.setVisibility(View.VISIBLE);
                } else {
                    headerTag1.setVisibility(View.GONE);
                }
            } else if(gameInfo.isStart() || gameInfo.isPking()) {
                waitingPkContainer.setVisibility(View.GONE);
                pkingContainer.setVisibility(View.VISIBLE);

                // headerTag2 marks the first game in progress: either the row at position 1, when
                // there are no waiting challenges, or the row right after the last waiting
                // challenge.
                if(adapterPosition == 1) {
                    headerTag2.setVisibility(View.VISIBLE);
                } else {
                    if(preGameInfo != null && preGameInfo.isLaunchPk() && (gameInfo.isStart() || gameInfo.isPking())) {
                        headerTag2.setVisibility(View.VISIBLE);
                    } else {
                        headerTag2.setVisibility(View.GONE);
                    }
                }
            } else {
                waitingPkContainer.setVisibility(View.GONE);
                pkingContainer.setVisibility(View.GONE);
            }

            //待PK
            if (gameInfo.isLaunchPk()) {
                ImageView avatar = helper.getView(R.id.waiting_pk_avatar);
                ImageView gift = helper.getView(R.id.waiting_pk_gift);
                ImageLoader2.loadWithPlaceholder(getActivity(), avatar, gameInfo.starter.avatar, R.drawable.ic_mine_avatar);
                // giftId is cast to int to look up the gift. Image and message text are set only
                // when a gift with that id is found.
                if(GiftUtil.findGiftById((int)gameInfo.giftId) != null) {
                    ImageLoader2.loadWithPlaceholder(getActivity(), gift, GiftUtil.findGiftById((int)gameInfo.giftId).getgUrl(), R.drawable.ic_gift_default);
                    helper.setText(R.id.waiting_pk_message, getString(R.string.pk_launched) + " " + GiftUtil.findGiftById((int)gameInfo.giftId).getGiftName());
                }
                helper.setText(R.id.left_launch_name, gameInfo.starter.nickname);
                // Routes taps on the accept button to the OnItemChildClickListener set in
                // setupAdapter.
                helper.addOnClickListener(R.id.waiting_pk_accept);

                // Tapping the starter's avatar sends a PlayerState for the starter with true.
                avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendMessage(new PlayerState(gameInfo.starter, true));
                    }
                });
            }
            //PK中 PKING
            else if (gameInfo.isStart() || gameInfo.isPking()) {
                ImageView leftAvatar = helper.getView(R.id.pking_left_avatar);
                ImageView rightAvatar = helper.getView(R.id.pking_right_avatar);
                ImageLoader2.loadWithPlaceholder(getActivity(), leftAvatar, gameInfo.starter.avatar, R.drawable.ic_mine_avatar);
                ImageLoader2.loadWithPlaceholder(getActivity(), rightAvatar, gameInfo.accepter.avatar, R.drawable.ic_mine_avatar);
                helper.setText(R.id.pking_left_name, gameInfo.starter.nickname);
                helper.setText(R.id.pking_right_name, gameInfo.accepter.nickname);
                helper.setText(R.id.pking_left_id, "ID: "+gameInfo.starter.kitoId);
                helper.setText(R.id.pking_right_id, "ID: "+gameInfo.accepter.kitoId);

                // Each avatar sends a PlayerState for its own side: the starter on the left, the
                // accepter on the right.
                leftAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendMessage(new PlayerState(gameInfo.starter, true));
                    }
                });

                rightAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendMessage(new PlayerState(gameInfo.accepter, true));
                    }
                });
            }
        }
    }
}
