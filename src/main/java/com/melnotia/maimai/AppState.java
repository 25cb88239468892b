/*
 * Global app state shared through static members. A static block fixes appDataDir on external
 * storage, and helper methods build cache directory paths. Persisted settings are Property objects
 * created with a string key and a default; ObjectProperty also takes a Gson Type. Most fields are
 * plain static variables that other classes read and write directly to pass session state such as
 * room, mic and login flags between screens.
 */
package com.melnotia.maimai;

import android.os.Environment;

import com.google.gson.reflect.TypeToken;
import com.melnotia.maimai.core.app.AppContext;
import com.melnotia.maimai.net.model.AppConfig;
import com.melnotia.maimai.net.model.CommonConfig;
import com.melnotia.maimai.net.model.jce.GameIPKWinNotify;
import com.melnotia.maimai.net.model.jce.GetRelaInfoRsp;
import com.melnotia.maimai.net.model.jce.RoomInfo;
import com.melnotia.maimai.net.model.jce.RoomTypeInfo;
import com.melnotia.maimai.net.model.jce.UserInfo;
import com.melnotia.maimai.net.model.pk.GameInfo;
import com.melnotia.maimai.net.model.remoteconfig.NetConfig;
import com.melnotia.maimai.net.model.remoteconfig.UrlConfigItem;
import com.melnotia.maimai.property.BooleanProperty;
import com.melnotia.maimai.property.IntProperty;
import com.melnotia.maimai.property.LongProperty;
import com.melnotia.maimai.property.ObjectProperty;
import com.melnotia.maimai.property.StringProperty;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppState {
  public static final String appDataDir;
  static {
    File baseDir = Environment.getExternalStorageDirectory();
    appDataDir = new File(baseDir, "/kito").getAbsolutePath();
  }

  public static String getH5VoiceCacheDir() {
    // getExternalCacheDir returns null when shared storage is unavailable, so the path falls back
    // to the internal cache dir, giving for example <cacheDir>/h5voice.
    File voiceCache = AppContext.get().getExternalCacheDir() != null ? AppContext.get().getExternalCacheDir() : AppContext.get().getCacheDir();
    return voiceCache.getPath() + File.separator + "h5voice";
  }

  public static String getVoiceCacheDir() {
    // Same fallback as the h5 voice dir, but ending in the voice subdirectory.
    File voiceCache = AppContext.get().getExternalCacheDir() != null ? AppContext.get().getExternalCacheDir() : AppContext.get().getCacheDir();
    return voiceCache.getPath() + File.separator + "voice";
  }

  public static String getWebViewCacheDir() {
    // WebView cache always sits in internal cache, with no external option.
    return AppContext.get().getCacheDir().getPath() + File.separator + "webview";
  }

  public static File getOkHttpCacheDir() {
    // Built from Utils.getApp() rather than AppContext.
    return new File(com.blankj.utilcode.util.Utils.getApp().getExternalCacheDir(),
            "ok_http_cache");
  }
  /**
   * 设备唯一标识
   */
  public static final StringProperty deviceId = new StringProperty("_device_id", "");

  /**
   * 当前登录用户的信息
   */
  public static final ObjectProperty<UserInfo> userInfo = new ObjectProperty<>("_userInfo",
          new TypeToken<UserInfo>() {}.getType(), new UserInfo());

  public static final ObjectProperty<GetRelaInfoRsp> friendInfo = new ObjectProperty<>("_friendInfo",
          new TypeToken<GetRelaInfoRsp>() {}.getType(), new GetRelaInfoRsp());
  /**
   * 服务器配置
   */
  public static final ObjectProperty<CommonConfig> commonConfig = new ObjectProperty<>("_commonConfig",
          new TypeToken<CommonConfig>() {}.getType(), new CommonConfig());

  /**
   * TypeToken is needed here because List<RoomTypeInfo> loses its element type to erasure; a plain
   * List.class would not give Gson the element type.
   */
  public static final ObjectProperty<List<RoomTypeInfo>> roomTypeList = new ObjectProperty<>("_roomTypeList",
          new TypeToken<List<RoomTypeInfo>>() {}.getType(), new ArrayList<RoomTypeInfo>());
  /**
   * h5 url配置
   */
  public static final ObjectProperty<UrlConfigItem> urlConfig = new ObjectProperty<>("_urlConfig",
      new TypeToken<UrlConfigItem>() {}.getType(), new UrlConfigItem());
  /**
   * 网络配置
   */
  public static final ObjectProperty<NetConfig> netConfig = new ObjectProperty<>("_netConfig",
      new TypeToken<NetConfig>() {}.getType(), new NetConfig());

  /**
   * 应用配置
   */
  public static final ObjectProperty<AppConfig> appConfig = new ObjectProperty<>("_appConfig",
          new TypeToken<AppConfig>() {}.getType(), new AppConfig());


  /**
   * Unlike the other properties, channel and fromFb have a null default rather than a concrete
   * value.
   */
  public static final StringProperty channel = new StringProperty("_channel", null);

  public static final BooleanProperty fromFb = new BooleanProperty("_from_fb", null);

  /**
   * The default of 50 equals AppConstants.defaultMixVolume.
   */
  public static final IntProperty mixVoice = new IntProperty("_mixVoice", 50);
  public static final IntProperty searchMusicState = new IntProperty("_searMusicState", 0);

  public static final BooleanProperty debugMode = new BooleanProperty("in_debug_mode", true);

  /**
   * AppInitializer.initBackgroundTasks increments this once per launch until it reaches 3.
   */
  public static final IntProperty scoreLauncherTime = new IntProperty("scoreLauncherTime", 0);
  public static final BooleanProperty scoreNoMore = new BooleanProperty("scoreNomore", false);
  public static final IntProperty scoreDay = new IntProperty("scoreDay", 0);

  public static final BooleanProperty micClosed = new BooleanProperty("_micClose", false);

  public static final BooleanProperty closeGiftAllRoom = new BooleanProperty("_isCloseGiftAllRoom", false);
  public static final BooleanProperty showVoiceGuide = new BooleanProperty("_showVoiceGuide", true);
  /**
   * 展示房主切换提醒
   */
  public static final BooleanProperty showHostSwitchTip = new BooleanProperty("_showHostSwitchTip", true);

  public static final LongProperty userTime = new LongProperty("_userTime", 0L);
  public static final LongProperty officialTime = new LongProperty("_officialTime", 0L);

  /**
   * 退房时在房间时长
   */
  public static long roomStayDuration = -1;
  /**
   * 首次申请access成功标识
   */
  public static boolean firstAccessGranted = false;

  /**
   * 是否开启伴奏线程
   */
  public static boolean accompanyThreadEnabled = true;
  /**
   * 伴奏sdk的时间戳
   */
  public static long accompanyTimestamp = 0;

  /**
   * 进入房间后,是否查询一次关注状态
   */
  public static boolean queryFollowOnEnter = true;

  public static int loginTimer = 0;

  public static int auxCount = 0;
  /**
   * 连续订阅的房间数目
   */
  public static int subscribedRoomCount = 0;

  /**
   * 是否接受过首充礼包弹窗
   */
  public static boolean firstRechargeDialogShown = false;

  public static boolean redPacketDialogShown = false;
  /**
   * 记录进入生活场景的时间戳
   */
  public static long lifeSceneEnterTime = 0;

  public static long firstEnterRoomTime = 0;

  public static boolean defaultEnabled = true;

  public static String pendingText;
  public static EntryPair entryPair;

  /**
   * Starts as an empty RoomInfo, so readers get an object rather than null before any room data is
   * set.
   */
  public static RoomInfo roomInfo = new RoomInfo();
  //是否点击过麦序标志
  public static boolean micOrderClicked = false;

  /**
   * 是否选择过带歌播放
   */
  public static boolean songPlaySelected = false;

  public static boolean savedFlag;

  public static long auxTime = 0L;

  /**
   * currentGame and winNotify below stay null until other code assigns them.
   */
  public static GameInfo currentGame = null;

  public static boolean gameFlag = false;

  public static GameIPKWinNotify winNotify = null;

  /**
   * Starts as an empty AppConfig, is replaced from the persisted appConfig during background init,
   * and again after login by AppInitializer.fetchAppConfig.
   */
  public static AppConfig currentAppConfig = new AppConfig();

  public static String firstCachedText = "";

  public static String secondCachedText = "";

  public static String thirdCachedText = "";

  public static boolean extraEnabled = true;

  /**
   * 当前所在房间id，0表示不在房间。EnterRoomHelper进房时设置，离开频道时清零
   */
  public static long currentRoomId = 0;

  public static long matchRoomId = 0;
  /**
   * 语音房页面是否打开
   */
  public static boolean inVoiceRoom = false;
  /**
   * 是否已加入房间，离开频道或登出时清除
   */
  public static boolean inRoomSession = false;

  public static boolean roomStarted = false;

  /**
   * 语音频道已离开（或尚未加入），OpenCallManager.openVoice只在此时开麦
   */
  public static boolean channelLeft = true;

  /**
   * 密码房输入框进入房间的标识
   */
  public static boolean enteringRoom = false;

  public static long standbyTime = 0;
  /**
   * 登出时置为true，退出后不再通知悬浮框
   */
  public static boolean floatWindowClosed = false;

  public static boolean floatingHidden = false;

  /**
   * 用户是否开麦。上麦或加入频道后按它决定开麦还是闭麦，禁言时强制关闭，登出时清除
   */
  public static boolean micEnabled = false;

  public static boolean showMixPlay = false;

  public static boolean mixPageOpened = false;

  public static boolean welcomeSent = false;

  public static boolean pendingRoomJoin = false;

  public static int editDialogFlag = 0;

  public static int effectiveEnter = 0;

  /**
   * 上次发送广播的时间戳，5秒内不可重复发送
   */
  public static long lastBroadcastTime = 0;

  public static long lastItemClickTime = 0;

  /**
   * 被挤下线标识，登录页显示后清除
   */
  public static boolean kickedOut = false;

  /**
   * 第三方或验证码登录返回的新用户标识
   */
  public static boolean newUser = false;
  /**
   * 刚注册完成，首页显示时上报一次后清除
   */
  public static boolean firstLogin = false;

  public static boolean isSetUserPageShown = false;

  /**
   * 待打开的网页地址（开屏广告、推送的wapUrl），首页显示时打开后清除
   */
  public static String pendingRoomUrl;

  /**
   * 启动后要进入的房间id
   */
  public static long launchGotoRoomId = 0;

  public static boolean matchPushOff = false;

  /**
   * 进房来源，用于统计
   */
  public static String roomSource = "";
  /**
   * 个人主页来源，用于统计
   */
  public static String userZoneSource = "";
  /**
   * 私聊来源，随下一条私聊消息发送后清空
   */
  public static String sendSource = "";

}
