package com.melnotia.maimai;

import android.app.Activity;
import android.content.Context;

import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.melnotia.appupdate.UpdateManager;
import com.melnotia.log.Logger;
import com.melnotia.maimai.analytics.AnalyticsTracker;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.base.SwipeBackFragment;
import com.melnotia.maimai.cache.headwear.HeadWearCache;
import com.melnotia.maimai.cache.hometab.HomeTabCache;
import com.melnotia.maimai.cache.roomgeneralize.RoomGeneralizeCache;
import com.melnotia.maimai.chat.emoji.EmojiCatalog;
import com.melnotia.maimai.core.app.AppContext;
import com.melnotia.maimai.event.EventMessages;
import com.melnotia.maimai.event.EventSubscriber;
import com.melnotia.maimai.gift.resource.GiftResourceManager;
import com.melnotia.maimai.gift.GiftUtil;
import com.melnotia.maimai.log.LogManager;
import com.melnotia.maimai.module.chatroom.EnterRoomHelper;
import com.melnotia.maimai.module.chatroom.RoomEnterManager;
import com.melnotia.maimai.module.chatroom.RoomInfoModule;
import com.melnotia.maimai.module.chatroom.roomusermanager.usermanager.UserManagerModule;
import com.melnotia.maimai.module.faq.FAQActivity;
import com.melnotia.maimai.module.gifs.GiftSendManager;
import com.melnotia.maimai.module.launch.ActivityLauncher;
import com.melnotia.maimai.module.mix.MixManager;
import com.melnotia.maimai.net.NetChangeObserver;
import com.melnotia.maimai.net.NetStateReceiver;
import com.melnotia.maimai.net.NetUtils;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.AppConfig;
import com.melnotia.maimai.net.websocket.im.IMApi;
import com.melnotia.maimai.net.websocket.im.WebSocketManager;
import com.melnotia.maimai.netstate.NetConnectedEvent;
import com.melnotia.maimai.netstate.NetDisconnectedEvent;
import com.melnotia.maimai.firebase.CrashReporter;
import com.melnotia.maimai.firebase.PushManager;
import com.melnotia.maimai.ui.widget.manager.WidgetManager;
import com.melnotia.maimai.update.AppUpdateChecker;
import com.melnotia.maimai.user.login.LoginInterface;
import com.melnotia.maimai.utils.AppChannelUtils;
import com.melnotia.maimai.utils.CacheUtils;
import com.melnotia.maimai.utils.ThreadUtils2;
import com.melnotia.maimai.wallet.FeedbackHelper;
import com.melnotia.maimai.wallet.WalletNavigator;

import io.agora.openacall.SoundEffectManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppInitializer extends EventSubscriber {

  private static AppInitializer instance;


  /**
   * The outer null check skips the lock once the instance exists. The inner check stops a second
   * instance when two threads both saw null before locking.
   */
  public static AppInitializer getInstance() {
    if (instance == null) {
      synchronized (AppInitializer.class) {
        if (instance == null) {
          instance = new AppInitializer();
        }
      }
    }
    return instance;
  }

  @Override
  public void setup(Context context) {
    bind();
    RoomEnterManager.getInstance().init(context);
    RoomInfoModule.getInstance().setup(context);
    UserManager.getInstance().setup(context);
    GiftResourceManager.getInstance().init(Utils.getApp());
    GiftSendManager.getInstance().setup(Utils.getApp());
    EmojiCatalog.register();
    WidgetManager.getInstance().init(Utils.getApp());
    UserManagerModule.getInstance().setup(Utils.getApp());
    MixManager.init();
    WebSocketManager.getImManager().setImApi(new IMApi() {
      @Override
      public void gotoUserZone(Context context, long uid) {
        ActivityLauncher.openUserZone(context, uid);
      }
    });
    FeedbackHelper.setNavigator(new WalletNavigator() {
      @Override
      public void openFaq(Context context) {
        FAQActivity.start(context);
      }

      @Override
      public void openWeb(Context context, String url, String title) {
        // startWeb needs an Activity, so a call with any other context does nothing.
        if (context instanceof Activity) {
          ActivityLauncher.openWebView((Activity) context, "", url, null);
        }
      }
    });
  }

  public void initBackgroundTasks() {
    ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Void>() {
      @Override
      public Void doInBackground() throws Throwable {
        LogManager.getInstance().init(AppContext.getContext());
        LogManager.getInstance().startWatch();
        LogManager.getInstance().uploadLogWhenLaunch();
        CacheUtils.init();
        UpdateManager.getInstance().init();
        UpdateManager.getInstance().setChecker(new AppUpdateChecker());
        HomeTabCache.updateFromServer();
        PushManager.getInstance().initialize(AppContext.getContext());
        ServerConfig.fetchRemoteConfig();
        EnterRoomHelper.fetchRoomTypes();

        NetStateReceiver.registerNetworkStateReceiver(AppContext.getContext());
        NetStateReceiver.registerObserver(new NetChangeObserver() {
          @Override
          public void onNetConnected(NetUtils.NetType type) {
            // Both network callbacks post their events through ThreadUtils2.execute rather than
            // from inside the observer callback.
            ThreadUtils2.runInBackground(new Runnable() {
              @Override
              public void run() {
                EventMessages.post(new NetConnectedEvent());
              }
            });
          }

          @Override
          public void onNetDisConnect() {
            ThreadUtils2.runInBackground(new Runnable() {
              @Override
              public void run() {
                EventMessages.post(new NetDisconnectedEvent());
              }
            });
          }
        });

        // Loads the last stored config into memory, so readers see it until fetchAppConfig
        // replaces it after login.
        AppState.currentAppConfig = AppState.appConfig.get();

        // The counter stops at 3. Stored values 0, 1 and 2 are increased by one, so the fourth and
        // later launches leave it at 3.
        int launchTime = AppState.scoreLauncherTime.get();
        if (launchTime < 3) {
          AppState.scoreLauncherTime.set(launchTime + 1);
        }
        return null;
      }

      @Override
      public void onSuccess(Void res) {
      }
    });
  }

  /**
   * Guards onLoginSuccessEvent so its body runs once per login.
   */
  private static volatile boolean loginHandled;

  /**
   * After this, the next LoginStateEvent that arrives while logged in repeats the whole login
   * setup.
   */
  public void resetLoginFlag() {
    loginHandled = false;
  }

  /**
   * Delivered on the main thread. The flag is set before any work, so a LoginStateEvent posted
   * again during this body, or a later one, returns early until resetLoginFlag clears the flag.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onLoginSuccessEvent(final LoginInterface.LoginStateEvent event) {
    if (loginHandled || !UserInfoHelper.isLoggedIn()) {
      return;
    }
    loginHandled = true;

    Logger.log("==onLoginSuccessEvent==, event=%s", event);
    // init gift cache
    GiftUtil.initDiskCache();
    GiftUtil.loadGiftConfig();
    fetchAppConfig();
    AnalyticsTracker.getInstance().setUserId("" + UserInfoHelper.getUid2());
    AnalyticsTracker.getInstance().setUserProperty("channel", AppChannelUtils.channel);
    PushManager.reportToken(PushManager.getSavedToken());
    PushManager.refreshToken();
    RoomGeneralizeCache.refresh();
    HeadWearCache.updateFromServer();
    SoundEffectManager.get().initSoundEffectConfig();

    // Runs after login handling has started, so the token cookies are written for a logged-in
    // user.
    CookieHelper.syncCookies(AppContext.getContext());
    CrashReporter.setUserContext();
    sendMessage(new LoginInterface.LoadUserInfoEvent(0));
    EnterRoomHelper.fetchEnterRoomConfig();
    StoreConfigCache.fetchStoreConfig();
  }

  @Subscribe
  public void boringEvent(SwipeBackFragment.Event event) {

  }

  /**
   * Only a response with non-null data replaces the config, both in memory and in the stored
   * property. Null data or a failure keeps the previous value.
   */
  private void fetchAppConfig() {
    MaiMaiAgent.getAppConfig().subscribe(new HttpObserver<HttpResponse<AppConfig>>() {
      @Override
      protected void onSuccess(HttpResponse<AppConfig> appConfigHttpResponse) {
        if (appConfigHttpResponse.data != null) {
          AppState.currentAppConfig = appConfigHttpResponse.data;
          AppState.appConfig.set(AppState.currentAppConfig);
        }
      }

      @Override
      protected void onFailure(BaseException e) {

      }
    });
  }
}
