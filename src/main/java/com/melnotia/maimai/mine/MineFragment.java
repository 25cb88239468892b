/*
 * Shows the signed-in user's profile header, the friend, attention and fan counts, and a set of
 * entries that open other screens or web pages. onViewCreated binds every view and then attaches
 * the click listeners. onTabRefresh posts initData and the rating-dialog check to the calling
 * thread's looper. initData draws the cached AppState user info, sends a LoadUserInfoEvent at most
 * once per three minutes across all instances, and refreshes relation counts from cache and then
 * the network. Event-bus subscriber methods redraw the header on login, avatar, nickname and
 * profile events; onResume closes a showing rating dialog and requests the grade reward.
 */
package com.melnotia.maimai.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.ServerConfig;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.analytics.FirstTimeTracker;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.base.SwipeBackFragment;
import com.melnotia.maimai.component.ComponentLauncher;
import com.melnotia.maimai.module.friendship.CoupleActivity;
import com.melnotia.maimai.module.friendship.FriendShipActivity;
import com.melnotia.maimai.module.launch.ActivityLauncher;
import com.melnotia.maimai.module.main.MainUnreadChecker;
import com.melnotia.maimai.module.main.tab.widget.BottomNavBarView;
import com.melnotia.maimai.module.user.UserZoneActivity;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.GetRelaInfoRsp;
import com.melnotia.maimai.net.model.jce.UserInfo;
import com.melnotia.maimai.ui.glide.ImageLoader2;
import com.melnotia.maimai.ui.widget.UserLevelView;
import com.melnotia.maimai.user.login.LoginInterface;
import com.melnotia.maimai.utils.AristocracyUtils;
import com.melnotia.maimai.utils.CountFormatter;
import com.melnotia.maimai.utils.EventUtils;
import com.melnotia.maimai.utils.RtlUtils;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.res.util.ResourceUtils;

import java.util.Calendar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineFragment extends SwipeBackFragment implements BottomNavBarView.OnTabRefreshListener {
    private static final String TAG = "MineFragment";
    private View mineLayout;
    private ImageView avatarView;
    private TextView nameText;
    private TextView idText;
    private View walletView;
    private View settingView;
    private View aristocracyView;

    //头饰，情侣，任务，家族，邀请码，兑换码，开播中心，等级
    private View headWearView;
    private View coupleView;
    private View userTaskView;
    private View myFamilyView;
    private View inviteRewardView;
    private View exchangeRewardView;
    private View streamerCenterView;
    private View levelView;
    private View tarotView;

    private TextView friendCountText;
    private TextView focusCountText;
    private TextView fanCountText;
    /**
     * Filled only from a successful network response, never from the cached AppState value, and
     * hidden when there are no new fans.
     */
    private TextView newFansText;
    private View friendLayout;
    private View focusLayout;
    private View fanLayout;

    private UserLevelView userLevelView;

    /**
     * Static, so the throttle is shared by every instance in the process. Starting at 0 means the
     * first initData always sends the load event.
     */
    private static long lastLoginRequestTime = 0;
    /**
     * 3 * 60 * 1000 = 180000 ms. Example: a request sent at t=0 blocks a refresh at t=120000, and
     * a refresh at t=200000 sends again.
     */
    private static final long LOGIN_REQUEST_INTERVAL_MS = 3 * 60 * 1000;

    /**
     * The cached counts are drawn first so the rows are filled while the request runs. Any
     * Throwable from that redraw is caught, so it cannot stop the request below.
     */
    private void tryLazyLoad() {
        GetRelaInfoRsp friendInfo = AppState.friendInfo.get();
        if (friendInfo != null) {
            try {
                updateRelationCounts(friendInfo);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        MaiMaiAgent.userRelationStatistic(UserInfoHelper.getUid2())
                .subscribe(new HttpObserver<HttpResponse<GetRelaInfoRsp>>() {
                    @Override
                    protected void onFailure(BaseException e) {
                        e.printStackTrace();
                    }

                    @Override
                    protected void onSuccess(HttpResponse<GetRelaInfoRsp> response) {
                        // When success is false, the counts, the badge and the cache are all left
                        // unchanged.
                        if (response.success) {
                            updateRelationCounts(response.data);
                            // Example: iNewFanNum 5 shows "+" followed by the formatted 5; a count
                            // of 0 or below hides the badge.
                            if (response.data.iNewFanNum > 0) {
                                newFansText.setText("+" + CountFormatter.format(response.data.iNewFanNum));
                                newFansText.setVisibility(View.VISIBLE);
                            } else {
                                newFansText.setVisibility(View.GONE);
                            }
                            // Stored after drawing, so the next tryLazyLoad shows these numbers
                            // before its own request returns.
                            AppState.friendInfo.set(response.data);
                        }
                    }
                });
    }

    private void initData() {
        // When the cache is empty, updateUserInfo sends its own LoadUserInfoEvent, independent of
        // the throttle below.
        updateUserInfo(AppState.userInfo.get());
        long currentTimeInterval = System.currentTimeMillis();
        if (currentTimeInterval - lastLoginRequestTime > LOGIN_REQUEST_INTERVAL_MS) {
            lastLoginRequestTime = currentTimeInterval;
            sendMessage(new LoginInterface.LoadUserInfoEvent(0));
        }
        tryLazyLoad();
    }

    /**
     * Every listener dereferences a field set by bindTitleViews, so that method must run first.
     */
    private void initListener() {
        mineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), UserZoneActivity.class);
                intent.putExtra("USER_ZONE_UID", UserInfoHelper.getUid2());
                ActivityLauncher.startWithTransition(getActivity(), intent, null);
            }
        });

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The avatar reuses the header's listener, so both open the user's own zone page.
                mineLayout.performClick();
            }
        });

        walletView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityLauncher.openRecharge(getActivity(), null);
            }
        });

        aristocracyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityLauncher.openWebView(getActivity(), getString(R.string.aristocracy),
                        AristocracyUtils.getAristocracyUrl(), null);
                FirstTimeTracker.trackFirstEvent("Show_Aristocary");
            }
        });

        settingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityLauncher.openSettings(getActivity(), null);
            }
        });

        friendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The friend, focus and fan rows pass 0, 1 and 2 respectively to the same
                // activity.
                FriendShipActivity.start(getActivity(), 0);
            }
        });

        focusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FriendShipActivity.start(getActivity(), 1);
            }
        });

        fanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FriendShipActivity.start(getActivity(), 2);
            }
        });

        // Both this view and levelView open the level page for the current uid.
        userLevelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openLevelPage(getActivity(), UserInfoHelper.getUid2());
            }
        });

        headWearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = ServerConfig.UrlConstants.maimaiStoreUrl;
                ActivityLauncher.openWebView(getActivity(), getString(R.string.store), url, null);
                FirstTimeTracker.trackFirstEvent("Show_Store");
            }
        });

        userTaskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openUserTask(getActivity());
            }
        });

        myFamilyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = ServerConfig.UrlConstants.userFamilyUrl;
                ActivityLauncher.openWebView(getActivity(), getString(R.string.my_family), url, null);
                FirstTimeTracker.trackFirstEvent("Show_Family");
            }
        });

        inviteRewardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = ServerConfig.UrlConstants.inviteRewardUrl;
                ActivityLauncher.openWebView(getActivity(), ResourceUtils.getString(R.string.invitaion), url, null);
                // The invite and tarot entries log an EventUtils event as well as the first-time
                // event that the other web entries log.
                EventUtils.trackEvent("personal", "invite", true);
                FirstTimeTracker.trackFirstEvent("Show_Invitation");
            }
        });

        exchangeRewardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = ServerConfig.UrlConstants.exchangeRewardUrl;
                ActivityLauncher.openWebView(getActivity(), getString(R.string.exchange), url, null);
                FirstTimeTracker.trackFirstEvent("Show_Exchange");
            }
        });
        levelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openLevelPage(getActivity(), UserInfoHelper.getUid2());
            }
        });
        streamerCenterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String streamerCenterUrl = ServerConfig.UrlConstants.hostUrl;
                ActivityLauncher.openWebView(getActivity(), ResourceUtils.getString(R.string.streamer_center), streamerCenterUrl, null);
                FirstTimeTracker.trackFirstEvent("Show_HostCenter");
            }
        });

        tarotView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openWebView(getActivity(), ResourceUtils.getString(R.string.tarot), ServerConfig.UrlConstants.tarotUrl, null);
                EventUtils.trackEvent("personal", "tarot", true);
                FirstTimeTracker.trackFirstEvent("Show_Tarot");
            }
        });
        coupleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Companion is the Kotlin companion object of CoupleActivity.
                CoupleActivity.Companion.start(getActivity(), UserInfoHelper.getUid2());
            }
        });
    }

    @Override
    public boolean shouldUseStatusBar() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine2;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void LogoutSuccessEvent(LoginInterface.LogoutEvent event) {
        if (event != null && !event.switchAccount) {
            ComponentLauncher.goLogin((Context) getActivity());
        }
    }


    /**
     * Without a threadMode, EventBus's default delivers this on the posting thread, unlike the
     * MAIN subscribers here. The avatarView null check skips events that arrive before the views
     * are bound.
     */
    @Subscribe
    public void UpdateUserAvatarSuccessed(LoginInterface.AvatarUpdateEvent event) {
        if (event != null && avatarView != null) {
            updateUserInfo(AppState.userInfo.get());
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void UpdateUserinfoSuccess(LoginInterface.UpdateInfoSuccessEvent event) {
        if (event != null) {
            updateUserInfo(AppState.userInfo.get());
        }
    }

    @Override
    public void onTabRefresh() {
        // new Handler() uses the calling thread's looper, so the refresh runs after the current
        // message finishes rather than inside the tab callback.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                initData();
                showScoreDialogIfNeeded();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModifyNickSuccess(LoginInterface.NickModifiedEvent event) {
        if (event != null) {
            updateUserInfo(AppState.userInfo.get());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQueryUserInfo(LoginInterface.QueryUserInfoEvent event) {
        // Only successful queries are considered; failures are dropped without logging.
        if (event == null || event.result != LoginInterface.EResult.SUCCESS) {
            return;
        }
        UserInfo userInfo = event.userInfo;
        if (userInfo == null) {
            return;
        }
        // A zero id would make updateUserInfo send another LoadUserInfoEvent, so such payloads are
        // only logged.
        if (userInfo.iMMId != 0) {
            updateUserInfo(userInfo);
        }
        Logger.tag(TAG).d(event.userInfo.toString());
    }

    private void updateUserInfo(UserInfo userInfo) {
        // When logged out, nothing is drawn and nothing is requested.
        if (!UserInfoHelper.isLoggedIn())
            return;
        // A missing user or a zero iMMId requests a load and leaves the views showing whatever
        // they held before.
        if (userInfo == null || userInfo.iMMId == 0) {
            sendMessage(new LoginInterface.LoadUserInfoEvent(0));
            return;
        }
        String nick = userInfo.sNick;
        String avatar = userInfo.sAvatar;
        ImageLoader2.loadWithPlaceholder(getActivity(), avatarView, avatar, R.drawable.ic_mine_avatar);
        nameText.setText(nick);
        // The id line is the kito_id string followed by the numeric id. Example: the prefix then
        // "10086" for iMMId 10086.
        idText.setText(ResourceUtils.getString(R.string.kito_id));
        idText.append(userInfo.iMMId + "");
        userLevelView.setIcon(userInfo.displayTitles);
    }

    /**
     * Shared by the cached and network paths; the new-fans badge is handled only on the network
     * path.
     */
    private void updateRelationCounts(GetRelaInfoRsp rsp) {
        friendCountText.setText(CountFormatter.format(rsp.iFriendNum));
        focusCountText.setText(CountFormatter.format(rsp.iAttentionNum));
        fanCountText.setText(CountFormatter.format(rsp.iFansNum));
    }

    @Override
    public void onResume() {
        super.onResume();
        new MainUnreadChecker().fetchMeTabUnread();

        // All three checks must hold. The Companion showing flag is cleared before dismissing,
        // then the grade reward is requested, with a toast on success and failures ignored.
        if (scoreDialog != null && scoreDialog.isVisible() && ScoreDialog.Companion.isShowing()) {
            ScoreDialog.Companion.setShowing(false);
            scoreDialog.dismissAllowingStateLoss();
            addObserver(MaiMaiAgent.gradeReward().subscribeWith(new HttpObserver<HttpResponse<Object>>() {
                @Override
                protected void onSuccess(HttpResponse<Object> response) {
                    ToastUtils.showToast(R.string.score_message);
                }

                @Override
                protected void onFailure(BaseException e) {

                }
            }));
        }

    }

    /**
     * The last dialog created by showScoreDialogIfNeeded; it is null until one is shown and is
     * read by onResume.
     */
    ScoreDialog scoreDialog;

    //是否弹出评分窗口
    private void showScoreDialogIfNeeded() {
        // Once scoreNoMore is true, neither rule below can show the dialog.
        if (!AppState.scoreNoMore.get()) {
            // 弹出规则：计数达到3时弹出一次；距上次记录的日期满7天时弹出
            if (AppState.scoreLauncherTime.get() == 3) {
                // Storing Integer.MAX_VALUE before showing means later calls no longer see 3 while
                // that value stays stored. At most one dialog is shown per call, because this
                // branch is checked first.
                AppState.scoreLauncherTime.set(Integer.MAX_VALUE);
                scoreDialog = ScoreDialog.Companion.newInstance();
                scoreDialog.show(getChildFragmentManager(), "ScoreDialogFragment");
            } else if (Calendar.getInstance().get(java.util.Calendar.DAY_OF_YEAR) - AppState.scoreDay.get() == 7) {
                AppState.scoreDay.set(Calendar.getInstance().get(java.util.Calendar.DAY_OF_YEAR));
                scoreDialog = ScoreDialog.Companion.newInstance();
                scoreDialog.show(getChildFragmentManager(), "ScoreDialogFragment");
            }

        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come before initListener, which calls setOnClickListener on the bound
        // fields.
        bindTitleViews(view);
        initListener();
    }

    /**
     * richTitle is the fragment's root view, passed from onViewCreated.
     */
    private void bindTitleViews(View richTitle) {
        mineLayout = richTitle.findViewById(R.id.mine_ly);
        avatarView = richTitle.findViewById(R.id.avatar);
        nameText = richTitle.findViewById(R.id.mine_name_tv);
        idText = richTitle.findViewById(R.id.mine_id_tv);
        walletView = richTitle.findViewById(R.id.mine_wallet);
        aristocracyView = richTitle.findViewById(R.id.mine_aristocracy);
        levelView = richTitle.findViewById(R.id.mine_level);
        headWearView = richTitle.findViewById(R.id.mine_head_wear);
        settingView = richTitle.findViewById(R.id.mine_setting);
        friendCountText = richTitle.findViewById(R.id.mine_friend_tv);
        focusCountText = richTitle.findViewById(R.id.mine_focus_tv);
        fanCountText = richTitle.findViewById(R.id.mine_fan_tv);
        newFansText = richTitle.findViewById(R.id.new_fans_tv);
        friendLayout = richTitle.findViewById(R.id.mine_friend_ly);
        focusLayout = richTitle.findViewById(R.id.mine_focus_ly);
        fanLayout = richTitle.findViewById(R.id.mine_fan_ry);
        userLevelView = richTitle.findViewById(R.id.mine_user_level);
        userTaskView = richTitle.findViewById(R.id.mine_user_task);
        myFamilyView = richTitle.findViewById(R.id.mine_my_family);
        inviteRewardView = richTitle.findViewById(R.id.mine_invite_reward);
        exchangeRewardView = richTitle.findViewById(R.id.mine_exchange_reward);
        streamerCenterView = richTitle.findViewById(R.id.mine_streamercenter);
        tarotView = richTitle.findViewById(R.id.mine_tarot);
        coupleView = richTitle.findViewById(R.id.mine_couple);
        // Looked up through the fragment's own findViewById rather than richTitle, and only the
        // first view with this id is found.
        View rightArrow = findViewById(R.id.comm_item_rightArrow);
        if (RtlUtils.isRtl()) {
            // In right-to-left layouts the arrow is turned half a circle so it points the other
            // way.
            rightArrow.setRotation(180);
        }



    }
}
