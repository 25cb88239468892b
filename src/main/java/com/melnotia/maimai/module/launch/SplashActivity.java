/*
 * Splash screen that holds its start path until the phone-storage permissions are granted, then
 * runs it once. It writes deferred log lines, resolves deferred deep links from three sources to
 * record a channel, closes a duplicate launcher start, and either shows a cached advert with a
 * countdown or moves on after a short delay. Handler messages drive the countdown and the delayed
 * jump. goToNextScreen can be reached from the countdown, the delay or either tap, and it runs
 * once to route to the home tab or to login and then finishes the activity.
 */
package com.melnotia.maimai.module.launch;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.applinks.AppLinkData;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.dallevex.keke.R;
import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.Permissions;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.analytics.AnalyticsTracker;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.component.ComponentLauncher;
import com.melnotia.maimai.core.app.AppContext;
import com.melnotia.maimai.holder.PermissionsGrantedEvent;
import com.melnotia.maimai.log.LogManager;
import com.melnotia.maimai.net.http.AdvertConfig;
import com.melnotia.maimai.net.websocket.im.WebSocketManager;
import com.melnotia.maimai.firebase.PushManager;
import com.melnotia.maimai.ui.StatusBarUtils;
import com.melnotia.maimai.ui.glide.ImageLoader2;
import com.melnotia.maimai.user.login.LoginInterface;
import com.melnotia.maimai.utils.AdvertConfigManager;
import com.melnotia.maimai.utils.AppChannelUtils;
import com.melnotia.maimai.utils.DeepLinkUtil;
import com.melnotia.maimai.utils.JsonUtils;
import com.melnotia.maimai.utils.ToastUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.jessyan.autosize.AutoSize;
import me.jessyan.autosize.internal.CancelAdapt;

import org.json.JSONObject;

public class SplashActivity extends BaseActivity implements CancelAdapt {
	private static final String TAG = "SplashActivity";
	private static final int MSG_COUNTDOWN = 1;
	private static final int MSG_JUMP = 2;

	/**
	 * Delay in milliseconds before MSG_JUMP when no advert is shown.
	 */
	private static final long JUMP_DELAY_MS = 100;

	/**
	 * Tab passed to the home screen. It is read from the "tab" extra only when leaving and
	 * defaults to 0.
	 */
	private int tabIndex;
	private ImageView splashImage;
	private TextView skipButton;
	/**
	 * Guards goToNextScreen so routing and finish happen once, even if several triggers fire.
	 */
	private boolean jumpStarted = false;
	/**
	 * Set only by tapping the advert image, not by the skip button; goToNextScreen applies the
	 * advert's jump target only when it is true.
	 */
	private boolean skipClicked = false;
	private AdvertConfig advertConfig;
	/**
	 * Holds log lines made while permissions are missing, keyed by tag. A later message for the
	 * same tag replaces the earlier one, so only the last message per tag is written.
	 */
	private Map<String, String> pendingLogs = new HashMap<>();
	/**
	 * Set once onPermissionsGranted has started, so the start path runs at most once.
	 */
	private boolean permissionsStarted = false;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_splash;
	}

	/**
	 * If the intent is null, tabIndex keeps its previous value.
	 */
	private void parseTabExtra() {
		if (getIntent() != null) {
			tabIndex = getIntent().getIntExtra("tab", 0);
		}
	}

	/**
	 * Starts only when every permission is already held; otherwise onResume asks for them.
	 */
	private void checkPermissionsAndStart() {
		if (AndPermission.hasPermission(this, Permissions.phoneStoragePermissions)) {
			onPermissionsGranted();
		}
	}

	private void flushPendingLogs() {
		// Makes sure the log directory exists before the buffered entries are written.
		LogManager.getInstance().checkOrCreateLogFileDir();
		for (Map.Entry<String, String> entry : pendingLogs.entrySet()) {
			// Appending an empty string turns a null message into the text null.
			Logger.tag(entry.getKey()).info(entry.getValue() + "");
		}
		// Cleared so a later flush does not write the same entries again.
		pendingLogs.clear();
	}

	/**
	 * Falls through to the next screen after JUMP_DELAY_MS when there is no config, the duration
	 * is zero or less, the image URL is empty, or ImageLoader2 has no file for that URL.
	 */
	private void showAdvert() {
		advertConfig = AdvertConfigManager.getAdvertConfig();
		if (advertConfig == null
			|| advertConfig.getShowDuration() <= 0
			|| TextUtils.isEmpty(advertConfig.getAndroidImg())
			|| ImageLoader2.getFile(advertConfig.getAndroidImg()) == null) {
			handler.sendEmptyMessageDelayed(MSG_JUMP, JUMP_DELAY_MS);
			return;
		}
		ImageLoader2.load(this, splashImage, advertConfig.getAndroidImg());
		skipButton.setVisibility(View.VISIBLE);
		// The countdown starts at the configured duration and handleMessage lowers it once a
		// second. For a duration of 3 the button shows 3, 2, 1, 0, and the jump happens about 3
		// seconds after this message.
		Message message = Message.obtain();
		message.what = MSG_COUNTDOWN;
		message.arg1 = advertConfig.getShowDuration();
		handler.sendMessage(message);
		AutoSize.autoConvertDensityOfGlobal(this);
	}

	private void initDeepLinks() {

		// Three deferred-link sources are queried. Each writes AppState.channel and
		// AppChannelUtils.channel only when no channel is set yet and its own value is non-empty,
		// so the first to report a non-empty channel wins.
		AppLinkData.fetchDeferredAppLinkData(AppContext.get(),
				new AppLinkData.CompletionHandler() {
					@Override
					public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
						if (appLinkData != null) {
							// Goes through logOrDefer because this callback can arrive before the
							// permissions needed to write logs.
							logOrDefer("FB-AppLinkData", "getTargetUri=" + appLinkData.getTargetUri()
									+ " getRefererData=" + appLinkData.getRefererData()
									+ " getPromotionCode=" + appLinkData.getPromotionCode());
							Uri uri = appLinkData.getTargetUri();
							if (uri != null) {
								List<String> channalList = uri.getQueryParameters("channel");
								if (channalList != null && channalList.size() > 0) {
									String channel = channalList.get(0);
									Logger.tag("FB-AppLinkData").log("channal = %s", channel);
									Bundle params = new Bundle();
									params.putString("channel", channel);
									AnalyticsTracker.getInstance().logEventWithParams("fb_DeferredAppLink", params);
									// Marked as coming from Facebook as soon as a channel
									// parameter is present, even if its value is empty.
									AppState.fromFb.set(true);
									if (AppState.channel.get() == null) {
										if (!TextUtils.isEmpty(channel)) {
											AppState.channel.set(channel);
											AppChannelUtils.channel = channel;
										}
									}
									// The saved push token is reported again once this link's
									// channel has been handled.
									PushManager.reportToken(PushManager.getSavedToken());
								}
							}
						}
					}
				});

		// Branch init
		Branch branch = Branch.getInstance();
		// The session is started with the launching intent's data URI. Only a first session or a
		// clicked link updates the channel. optString yields an empty string when ~channel is
		// absent, and the emptiness check then rejects it.
		branch.initSession(new Branch.BranchReferralInitListener() {
			@Override
			public void onInitFinished(JSONObject referringParams, BranchError error) {
				if (error == null) {
					logOrDefer("DeepLink-Branch", "branch.initSession");
					if (referringParams != null) {
						String channel = referringParams.optString("~channel");
						boolean isFirstSession = referringParams.optBoolean("+is_first_session");
						boolean clickedBranchLink = referringParams.optBoolean("+clicked_branch_link");
						if (isFirstSession) {
							logOrDefer("DeepLink-Branch", "====is_first_session==== referringParams=" + referringParams);
							Bundle params = new Bundle();
							params.putString("channel", channel);
							AnalyticsTracker.getInstance().logEventWithParams("branch_is_first_session", params);
							if (AppState.channel.get() == null) {
								if (!TextUtils.isEmpty(channel)) {
									AppState.channel.set(channel);
									AppChannelUtils.channel = channel;
								}
							}
						} else if (clickedBranchLink) {
							logOrDefer("DeepLink-Branch", "====clicked_branch_link==== referringParams=" + referringParams);
							Bundle params = new Bundle();
							params.putString("channel", channel);
							AnalyticsTracker.getInstance().logEventWithParams("clicked_branch_link", params);
							if (AppState.channel.get() == null) {
								if (!TextUtils.isEmpty(channel)) {
									AppState.channel.set(channel);
									AppChannelUtils.channel = channel;
								}
							}
						} else {
							logOrDefer("DeepLink-Branch", "====other==== referringParams=" + referringParams);
						}
					} else {
						logOrDefer("DeepLink-Branch", "====error==== referringParams=null");
					}
				} else {
					logOrDefer("DeepLink-Branch", "====BranchError====" + error.getMessage());
				}
			}
		}, getIntent().getData(), this);

		// The success and failure listeners only log. The work happens in the completion listener,
		// which acts only on a successful task.
		FirebaseDynamicLinks.getInstance()
				.getDynamicLink(getIntent())
				.addOnSuccessListener(new OnSuccessListener<PendingDynamicLinkData>() {
					@Override
					public void onSuccess(PendingDynamicLinkData data) {
						logOrDefer("DeepLink-FirebaseDynamicLinks", "pendingDynamicLinkData onSuccess" + data);
					}
				})
				.addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(@NonNull Exception e) {
						logOrDefer("DeepLink-FirebaseDynamicLinks", "getDynamicLink:onFailure=" + e.getMessage());
					}
				})
				.addOnCompleteListener(new OnCompleteListener<PendingDynamicLinkData>() {
					@Override
					public void onComplete(@NonNull Task<PendingDynamicLinkData> task) {
						if (task != null && task.isSuccessful()) {
							PendingDynamicLinkData pendingDynamicLinkData = task.getResult();
							logOrDefer("DeepLink-FirebaseDynamicLinks", "pendingDynamicLinkData onComplete = " + pendingDynamicLinkData);
							if (pendingDynamicLinkData != null) {
								logOrDefer("DeepLink-FirebaseDynamicLinks", "pendingDynamicLinkData onComplete deepLink=%s "
										+ pendingDynamicLinkData.getLink() + " getExtensions=" + pendingDynamicLinkData.getExtensions());

								// The scionData bundle is checked for first_open, then app_open,
								// then app_update. Only the first one present supplies its
								// campaign as the channel and its analytics event.
								if (pendingDynamicLinkData.getExtensions() != null) {
									if (pendingDynamicLinkData.getExtensions().getBundle("scionData") != null) {
										Bundle scionDataBundle = pendingDynamicLinkData.getExtensions().getBundle("scionData");
										if (scionDataBundle
												.getBundle("dynamic_link_first_open") != null) {
											String channel = pendingDynamicLinkData.getExtensions().getBundle("scionData")
													.getBundle("dynamic_link_first_open")
													.getString("campaign");
											logOrDefer("DeepLink-FirebaseDynamicLinks",
													"====dynamic_link_first_open====, channel=%s" + channel);
											Bundle params = new Bundle();
											params.putString("channel", channel);
											AnalyticsTracker.getInstance().logEventWithParams("firebase_dynamic_link_first_open", params);
											if (AppState.channel.get() == null) {
												if (!TextUtils.isEmpty(channel)) {
													AppState.channel.set(channel);
													AppChannelUtils.channel = channel;
												}
											}
										} else if (scionDataBundle
												.getBundle("dynamic_link_app_open") != null) {
											String channel = pendingDynamicLinkData.getExtensions().getBundle("scionData")
													.getBundle("dynamic_link_app_open")
													.getString("campaign");
											logOrDefer("DeepLink-FirebaseDynamicLinks",
													"====dynamic_link_app_open====, channel=%s" + channel);
											Bundle params = new Bundle();
											params.putString("channel", channel);
											AnalyticsTracker.getInstance().logEventWithParams("firebase_dynamic_link_app_open", params);
											if (AppState.channel.get() == null) {
												if (!TextUtils.isEmpty(channel)) {
													AppState.channel.set(channel);
													AppChannelUtils.channel = channel;
												}
											}
										} else if (scionDataBundle
												.getBundle("dynamic_link_app_update") != null) {
											String channel = pendingDynamicLinkData.getExtensions().getBundle("scionData")
													.getBundle("dynamic_link_app_update")
													.getString("campaign");
											logOrDefer("DeepLink-FirebaseDynamicLinks",
													"====dynamic_link_app_update====, channel=%s" + channel);
											Bundle params = new Bundle();
											params.putString("channel", channel);
											AnalyticsTracker.getInstance().logEventWithParams("firebase_dynamic_link_app_update", params);
											if (AppState.channel.get() == null) {
												if (!TextUtils.isEmpty(channel)) {
													AppState.channel.set(channel);
													AppChannelUtils.channel = channel;
												}
											}
										}
									}
								}

								// open the room passed in the link's "data" parameter
								String data = pendingDynamicLinkData.getLink().getQueryParameter("data");
								if (!TextUtils.isEmpty(data)) {
									try {
										// The parameter is Base64 without line wrapping and
										// decodes to JSON whose roomid is opened as a room deep
										// link. Bad Base64 or JSON, a non-string roomid or a
										// non-numeric id all throw and are caught below, so no
										// room is opened.
										String decodeString = new String(Base64.decode(data, Base64.NO_WRAP));
										String roomId = (String) JsonUtils.parseJsonToMap(decodeString).get("roomid");
										if (!TextUtils.isEmpty(roomId)) {
											DeepLinkUtil.openDeepLink(AppContext.get(),
													DeepLinkUtil.buildUri(Long.valueOf(roomId)));
										}
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								}
							}
						}

					}
				});
	}

	/**
	 * Returns true and finishes when the activity is not its task's root yet was started by a MAIN
	 * action with the LAUNCHER category, that is, a launcher start into a task that already
	 * exists.
	 */
	private boolean finishIfNotRootLauncher() {
		if (!isTaskRoot()) {
			final Intent intent = getIntent();
			if (intent != null) {
				final String action = intent.getAction();
				if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
						&& Intent.ACTION_MAIN.equals(action)) {
					finish();
					return true;
				}
			}
		}
		return false;
	}

	private void initViews() {
		splashImage = findViewById(R.id.bg_splash);
		skipButton = findViewById(R.id.btn_splash_skip);

		// Tapping the image counts as choosing the advert. Both listeners clear pending countdown
		// and jump messages before routing.
		splashImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				skipClicked = true;
				handler.removeCallbacksAndMessages(null);
				goToNextScreen();
			}
		});

		skipButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				handler.removeCallbacksAndMessages(null);
				goToNextScreen();
			}
		});
	}

	/**
	 * Runs at most once per instance, in a set order. Buffered logs are flushed first. Deep links
	 * are set up even if the activity then closes as a duplicate launch. Views and the advert are
	 * touched only when the activity stays.
	 */
	private void onPermissionsGranted() {
		if (permissionsStarted) {
			return;
		}
		permissionsStarted = true;
		Logger.info("==onPermissionsGranted==");
		sendMessage(new PermissionsGrantedEvent());

		flushPendingLogs();
		initDeepLinks();
		if (finishIfNotRootLauncher()) {
			return;
		}
		initViews();
		showAdvert();
	}

	/**
	 * At the first missing permission the whole set is requested and the method returns. On
	 * success it calls itself to check again, so the start path runs only once every permission is
	 * held. A denial only shows a toast, and the next onResume asks again.
	 */
	private void requestPermissions() {
		for (String permission : Permissions.phoneStoragePermissions) {
			if (!AndPermission.hasPermission(this, new String[]{permission})) {
				AndPermission.with(this).requestCode(200)
					.permission(Permissions.phoneStoragePermissions)
					.callback(new PermissionListener() {
						@Override
						public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
							requestPermissions();
						}

						@Override
						public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
							ToastUtils.showToast(R.string.permission_denied);
						}
					})
					.start();
				return;
			}
		}
		onPermissionsGranted();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity();
		// Starts at once only when permissions are already held; onResume covers the other cases.
		checkPermissionsAndStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing queued messages stops a pending countdown or jump from reaching goToNextScreen
		// after the activity is destroyed.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Later reads of getIntent, such as the tab extra, use the newest intent.
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Covers the first launch without permissions and returning from a denial. When the
		// permissions are already granted, the start path runs here unless it has already run.
		if (!AndPermission.hasPermission(this, Permissions.phoneStoragePermissions)) {
			requestPermissions();
		} else if (!permissionsStarted) {
			onPermissionsGranted();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Logger.tag(TAG).d("onStart");
	}

	@Override
	public boolean setupStatusBar() {
		StatusBarUtils.setTranslucent(this);
		return false;
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		// For MSG_COUNTDOWN, arg1 is the number of seconds left, shown before the skip text. At 0
		// the button hides and routing starts; otherwise the next tick is queued one second later
		// with arg1 minus one.
		switch (msg.what) {
		case MSG_COUNTDOWN:
			skipButton.setText(msg.arg1 + getString(R.string.skip));
			if (msg.arg1 <= 0) {
				skipButton.setVisibility(View.GONE);
				goToNextScreen();
			} else {
				Message message = Message.obtain();
				message.what = MSG_COUNTDOWN;
				message.arg1 = msg.arg1 - 1;
				handler.sendMessageDelayed(message, 1000);
			}
			break;
		case MSG_JUMP:
			goToNextScreen();
			break;
		}
	}

	private void logOrDefer(String tag, String message) {
		// With permissions held the message is written at once; otherwise it waits in pendingLogs
		// for flushPendingLogs.
		if (AndPermission.hasPermission(this, Permissions.phoneStoragePermissions)) {
			Logger.tag(tag).info(message);
		} else {
			pendingLogs.put(tag, message);
		}
	}


	protected void goToNextScreen() {
		// Reached from the countdown, MSG_JUMP and both tap listeners, so it must act only once.
		if (jumpStarted) {
			return;
		}
		jumpStarted = true;

		AppChannelUtils.setChannel(null);	// 清空渠道信息
		// Reads the tab extra at this point, so a tab from a newer intent delivered through
		// onNewIntent is used.
		parseTabExtra();
		if (skipClicked) {
			// The advert jump applies only when the image was tapped and an advert image is
			// configured.
			if (advertConfig != null && !TextUtils.isEmpty(advertConfig.getAndroidImg())) {
				// Type 1 stores the URL in AppState.pendingRoomUrl for later use. Type 2 opens the user
				// deep link only for a positive uid. Other types are ignored.
				switch (advertConfig.getJumpType()) {
				case 1:
					if (!TextUtils.isEmpty(advertConfig.getJumpUrl())) {
						AppState.pendingRoomUrl = advertConfig.getJumpUrl();
					}
					break;
				case 2:
					if (advertConfig.getJumpUid() > 0) {
						DeepLinkUtil.openDeepLink(this, DeepLinkUtil.buildUri(advertConfig.getJumpUid()));
					}
					break;
				}
			}
		}
		// A logged-in user gets the IM login, a login-state event, a refresh of the login user and
		// the home screen at tabIndex. Anyone else is sent to login with the splash transition.
		if (UserInfoHelper.isLoggedIn()) {
			// auto login IM
			WebSocketManager.getImManager().login();
			sendMessage(new LoginInterface.LoginStateEvent(UserInfoHelper.getTokenType2(), false));
			ComponentLauncher.fetchLoginUser((Context) this);
			ActivityLauncher.startHomeTab(this, tabIndex);
		} else {
			ComponentLauncher.goLogin((Context) this);
			overridePendingTransition(R.anim.activity_splash_in, R.anim.activity_splash_out);
		}
		// The splash finishes on either path.
		finish();
	}
}
