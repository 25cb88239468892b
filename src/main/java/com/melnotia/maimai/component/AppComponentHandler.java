/*
 * Receives cross-module calls addressed to the app component and turns each action name into a
 * local effect: opening a web, user-zone, recharge or profile-edit screen, logging out,
 * prefetching voice data, or posting an event. Callers such as AppLauncher build a CC request
 * carrying the action name, a Context and optional params. onCall reads these, acts, and reports
 * back through CC.sendCCResult under the request's call id. Most screen launches happen only when
 * the supplied Context is an Activity, but success is reported either way. The voice-list request
 * runs on its own, and its outcome never changes the reported result.
 */
package com.melnotia.maimai.component;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.melnotia.maimai.ServerConfig;
import com.melnotia.maimai.UserManager;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.core.app.AppContext;
import com.melnotia.maimai.event.EventMessages;
import com.melnotia.maimai.holder.MutableFlag;
import com.melnotia.maimai.holder.MutableInt;
import com.melnotia.maimai.module.launch.ActivityLauncher;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.tabvoice.UserVoice;
import com.melnotia.maimai.utils.CacheUtils;
import com.melnotia.maimai.utils.ThreadUtils2;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;

import java.util.List;

/**
 * Handles actions sent to the component named APP_COMPONENT. The action name from receiver.getActionName()
 * picks the case below.
 */
public class AppComponentHandler implements IComponent {

    /**
     * CC routes any request built with ComponentKeys.APP_COMPONENT to this handler by matching
     * this name, as AppLauncher's app methods do.
     */
    @Override
    public String getName() {
        return ComponentKeys.APP_COMPONENT;
    }

    /**
     * Every path returns false. Each known action ends with
     * CC.sendCCResult(receiver.getCallId(), CCResult.success()). Only an unknown action name reaches
     * the default case, which passes CCResult.errorUnsupportedActionName() instead.
     */
    @Override
    public boolean onCall(CC receiver) {
        // Stays false because each case sends its result before onCall returns, so CC does not
        // wait for a later sendCCResult.
        boolean isAsync = false;
        Context context = receiver.getContext();
        switch (receiver.getActionName()) {
            //open web page
            case ComponentKeys.APP_OPEN_WEB: {
                String title = (String) receiver.getParamItem("title");
                String url = (String) receiver.getParamItem("url");
                // The optional view is passed straight to openWebView, and a null value is handed
                // on unchanged.
                View imageView = (View) receiver.getParamItem("view");
                // When the context is not an Activity the page is not opened, but the same CC.sendCCResult
                // call after it still runs.
                if (context instanceof Activity) {
                    ActivityLauncher.openWebView((Activity) context, title, url, imageView);
                }
                CC.sendCCResult(receiver.getCallId(), CCResult.success());
                break;
            }

            //log out
            case ComponentKeys.APP_LOGOUT: {
                // Needs no Context, so this action works even when the caller set none.
                UserManager.getInstance().logout2(false);
                CC.sendCCResult(receiver.getCallId(), CCResult.success());
                break;
            }
            // Service and privacy pages differ only in the URL from ServerConfig.UrlConstants, and
            // both pass an empty title and false.
            case ComponentKeys.APP_OPEN_SERVICE_PAGE:
                if (context instanceof Activity) {
                    ActivityLauncher.openWebViewWithFlag((Activity) context, "", ServerConfig.UrlConstants.serviceUrl, false);
                }
                CC.sendCCResult(receiver.getCallId(), CCResult.success());
                break;

            case ComponentKeys.APP_OPEN_PRIVACY_PAGE:
                if (context instanceof Activity) {
                    String privacyUrl = ServerConfig.UrlConstants.privacyUrl;
                    ActivityLauncher.openWebViewWithFlag((Activity) context, "", privacyUrl, false);
                }
                CC.sendCCResult(receiver.getCallId(), CCResult.success());
                break;

            case ComponentKeys.APP_GO_HOME_PAGE:
                if (context instanceof Activity) {
                    ActivityLauncher.startHomeTab(((Activity) context), 0);
                }
                CC.sendCCResult(receiver.getCallId(), CCResult.success());
                break;

            case ComponentKeys.APP_NEW_USER:
                // The CC.sendCCResult call after subscribe does not depend on this response, and it runs
                // however the request ends.
                MaiMaiAgent.getVoices(1, 20, 0, true, 0, 0).subscribe(new HttpObserver<HttpResponse<List<UserVoice>>>() {
                    @Override
                    protected void onSuccess(final HttpResponse<List<UserVoice>> response) {
                        // Guards against a null response, null data or an empty list, so nothing
                        // is cached or preloaded when there are no voices.
                        if (response != null && response.data != null && response.data.size() > 0) {
                            // response is final so the Runnable can capture it, and the save is
                            // handed to ThreadUtils2.execute instead of running inline in
                            // onSuccess.
                            ThreadUtils2.execute(new Runnable() {
                                @Override
                                public void run() {
                                    CacheUtils.save(response.data, "Key_Voice_List");
                                }
                            });
                            //最多预缓存3个
                            for (int i = 0; i < response.data.size() && i < 3; i++) {
                                // Null entries and entries with an empty voice string are skipped
                                // but still count toward the limit. For example, with five items
                                // where item 0 is null, only items 1 and 2 are preloaded.
                                UserVoice voice = response.data.get(i);
                                if (voice != null && !TextUtils.isEmpty(voice.voice)) {
                                    com.shuyu.waveview.Manager.newInstance().getProxy(AppContext.get()).preload(voice.voice);
                                }
                            }
                        }
                    }

                    @Override
                    protected void onFailure(BaseException e) {
                        // A failed request is only printed, with no retry and no cache write, so
                        // any earlier Key_Voice_List cache stays as it was.
                        e.printStackTrace();
                    }
                });
                CC.sendCCResult(receiver.getCallId(), CCResult.success());
                break;

            case ComponentKeys.APP_GO_PERSONAL_PAGE:
                // The caller must supply uid as a Long under "uid", as AppLauncher.goPersonalPage
                // does. The cast unboxes it, so a missing item throws here. Unlike the other
                // screen cases, the plain Context is used with no Activity check.
                long uid = (long) receiver.getParamItem("uid");
                ActivityLauncher.openUserZone(context, uid);
                CC.sendCCResult(receiver.getCallId(), CCResult.success());
                break;
            case ComponentKeys.APP_GO_RECHARGE:
                if (context instanceof Activity) {
                    ActivityLauncher.openRecharge((Activity) context, null);
                }
                CC.sendCCResult(receiver.getCallId(), CCResult.success());
                break;

            case ComponentKeys.APP_ROOM_BOX:
                // The action name doubles as the param key. A missing param falls back to false,
                // and the value is broadcast wrapped in MutableFlag for whatever subscribes
                // through EventMessages.
                boolean hideBox = receiver.getParamItem(ComponentKeys.APP_ROOM_BOX, false);
                EventMessages.post(new MutableFlag(hideBox));
                CC.sendCCResult(receiver.getCallId(), CCResult.success());
                break;

            case ComponentKeys.APP_ROOM_ICON_ROTATE:
                // Same pattern as APP_ROOM_BOX, but with an int that defaults to 0 and is posted
                // inside MutableInt.
                int rotate = receiver.getParamItem(ComponentKeys.APP_ROOM_ICON_ROTATE, 0);
                EventMessages.post(new MutableInt(rotate));
                CC.sendCCResult(receiver.getCallId(), CCResult.success());
                break;

            case ComponentKeys.APP_GO_USER_EDIT:
                // Requires FragmentActivity, a narrower check than the Activity test in the other
                // cases, so a plain Activity context opens nothing here.
                if (context instanceof FragmentActivity) {
                    ActivityLauncher.openUserInfoType(((FragmentActivity) context), 0, null);
                }
                CC.sendCCResult(receiver.getCallId(), CCResult.success());
                break;
            default:
                CC.sendCCResult(receiver.getCallId(), CCResult.errorUnsupportedActionName());
                break;
        }
        return isAsync;
    }

}
