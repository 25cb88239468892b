package com.melnotia.maimai.firebase;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.melnotia.log.Logger;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.base.SwipeBackFragment;
import com.melnotia.maimai.common.storage.preference.PreferenceStore;
import com.melnotia.maimai.event.EventMessages;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.utils.AppChannelUtils;

import org.greenrobot.eventbus.Subscribe;

import io.reactivex.disposables.Disposable;

/**
 * 使用firebase作为推送服务
 */
public class PushManager {
    private static final String LOG_TAG = "FirebaseManager";

    public static final String TOPIC_ALL = "All";
    public static final String TOPIC_ANDROID = "Android";

    private static final String STORAGE_FILE = "File_Firebase";
    private static final String TOKEN_KEY = "token";

    /**
     * Lazily created singleton. The volatile field, checked twice with instanceLock held, ensures
     * only one instance is built and registered on the event bus.
     */
    private static volatile PushManager instance;
    private static Object instanceLock = new Object();

    private PushManager(){
        EventMessages.register(this);
    }

    public static PushManager getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new PushManager();
                }
            }
        }
        return instance;
    }

    /**
     * Fetches the FCM token asynchronously. It is reported to the server only when it differs from
     * the stored one or none is stored. The token is saved whether or not that report later
     * succeeds, so a later refresh with the same token does not report it again.
     */
    public static void refreshToken() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>(){

                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (task != null && task.isSuccessful() && task.getResult() != null) {
                            if (!TextUtils.isEmpty(task.getResult().getToken())) {
                                String token = task.getResult().getToken();
                                Logger.getLogger(LOG_TAG).debug(token);
                                String storedToken = getSavedToken();
                                if (TextUtils.isEmpty(storedToken)
                                        || !TextUtils.equals(storedToken, token)) {
                                    reportToken(token);
                                }
                                PreferenceStore.put(STORAGE_FILE, TOKEN_KEY, token);
                            }
                        }
                    }
                });
    }

    public static String getSavedToken() {
        // Returns "" when no token has been stored yet.
        return (String) PreferenceStore.get(STORAGE_FILE, TOKEN_KEY, "");
    }

    public void initialize(Context context){
        Logger.getLogger(LOG_TAG).debug("init");
        // The constructor already registered; EventMessages.register skips objects that are
        // already registered.
        EventMessages.register(this);
        // Without Google Play services, Firebase is not initialized and no topics are subscribed.
        if (com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
            Logger.getLogger(LOG_TAG).debug("Not support Google Service");
            return;
        }
        FirebaseApp.initializeApp(context);
        FirebaseMessaging.getInstance().subscribeToTopic(TOPIC_ALL);
        FirebaseMessaging.getInstance().subscribeToTopic(TOPIC_ANDROID);
    }

    /**
     * Logs the channel field, then sends the token. Failures are only printed and nothing is
     * retried here.
     */
    public static void reportToken(String token) {
        Logger.log("==reportFCMToken== channel=%s", AppChannelUtils.channel);
        Disposable disposable = MaiMaiAgent.reportFcmToken(token)
                .subscribeWith(new HttpObserver<HttpResponse<String>>() {
                    @Override
                    protected void onFailure(BaseException e) {
                        e.printStackTrace();
                    }

                    @Override
                    protected void onSuccess(HttpResponse<String> stringHttpResponse) {

                    }
                });
    }

    @Subscribe
    public void boringEvent(SwipeBackFragment.Event event){

    }
}
