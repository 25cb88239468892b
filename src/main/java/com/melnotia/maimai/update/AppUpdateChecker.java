/*
 * Decides whether an app update should be offered, either by asking the server for release info or
 * by reading a GetAppUpInfoRsp that was already fetched. Both paths share one gate: an update that
 * is not forced is turned down when AppInitHelper.canSkipUpdate() returns false, which posts
 * UpdateDismissEvent and fails the stream. When an update is accepted, the response fields are
 * copied into this instance and the instance itself is emitted. The getters therefore hold
 * meaningful values only after a successful emission, and each new subscription overwrites them.
 */
package com.melnotia.maimai.update;

import com.melnotia.appupdate.UpdateChecker;
import com.melnotia.appupdate.event.UpdateDismissEvent;
import com.melnotia.appupdate.util.VersionChecker;
import com.melnotia.log.Logger;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.GetAppUpInfoRsp;
import com.melnotia.maimai.utils.AppChannelUtils;
import com.melnotia.maimai.utils.AppInitHelper;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class AppUpdateChecker implements UpdateChecker {
    private boolean force;
    private String updateDesc;
    private String url;
    private String version;
    private boolean isNeedNotice;
    private boolean showOfficeDownload;
    private static final String TAG = "AppUpdateChecker";

    @Override
    public Observable<UpdateChecker> checkUpdate(final Object object) {
        if (object == null) {
            return Observable.create(new ObservableOnSubscribe<UpdateChecker>() {
                @Override
                public void subscribe(final ObservableEmitter<UpdateChecker> emitter) throws Exception {
                    // Errors reported through onFailure are forwarded to the subscriber as they
                    // are, without posting UpdateDismissEvent.
                    MaiMaiAgent.getAppUpInfo(AppChannelUtils.getChannel(), 2, AppChannelUtils.versionName)
                            .subscribe(new HttpObserver<HttpResponse<GetAppUpInfoRsp>>() {
                                @Override
                                protected void onFailure(BaseException e) {
                                    emitter.onError(e);
                                }

                                @Override
                                protected void onSuccess(HttpResponse<GetAppUpInfoRsp> o) {
                                    Logger.tag("MaiMaiAgent").info("/support/app/getAppUpInfo %s", o);
                                    // An update counts only when the call succeeded, data is
                                    // present, the version string passes VersionChecker and the
                                    // server asks for a notice; any other reply posts
                                    // UpdateDismissEvent and errors with "no update".
                                    if ((o.success && o.data != null
                                            && VersionChecker.isValid(o.data.sVersion)
                                            && o.data.isNeedNotice)) {
                                        force = o.data.isForce;
                                        // A forced update bypasses the skip gate, while one that
                                        // is not forced continues only while canSkipUpdate() is
                                        // true; for example, force=false with
                                        // canSkipUpdate()=false ends here with the dismiss event.
                                        if(!force && !AppInitHelper.canSkipUpdate()) {
                                            EventBus.getDefault().post(new UpdateDismissEvent());
                                            emitter.onError(new Exception("no update"));
                                            return;
                                        }
                                        // Reached only on the accepted path, ahead of copying the
                                        // fields and emitting.
                                        AppInitHelper.onUpdateFound();
                                        Logger.tag(TAG).d("need update");
                                        force = o.data.isForce;
                                        updateDesc = o.data.sNotice;
                                        url = o.data.sUrl;
                                        version = o.data.sVersion;
                                        isNeedNotice = o.data.isNeedNotice;
                                        showOfficeDownload = o.data.showOfficeDownload;
                                        // Emits this checker itself; subscribers read the update
                                        // details through the getters below.
                                        emitter.onNext(AppUpdateChecker.this);
                                        emitter.onComplete();
                                    } else {
                                        EventBus.getDefault().post(new UpdateDismissEvent());
                                        emitter.onError(new Exception("no update"));
                                    }
                                }
                            });
                }
            });
        } else {
            return Observable.create(new ObservableOnSubscribe<UpdateChecker>() {
                @Override
                public void subscribe(ObservableEmitter<UpdateChecker> emitter) throws Exception {
                    try {
                        // An argument that is not a GetAppUpInfoRsp throws ClassCastException
                        // here, which the catch below turns into the dismiss event plus an error.
                        GetAppUpInfoRsp getAppUpInfoRsp = (GetAppUpInfoRsp) object;
                        force = getAppUpInfoRsp.isForce;
                        // Unlike the server path, this path checks neither isNeedNotice nor the
                        // version before applying the skip gate.
                        if (!force && !AppInitHelper.canSkipUpdate()) {
                            EventBus.getDefault().post(new UpdateDismissEvent());
                            emitter.onError(new Exception("no update"));
                            return;
                        }
                        AppInitHelper.onUpdateFound();
                        updateDesc = getAppUpInfoRsp.sNotice;
                        url = getAppUpInfoRsp.sUrl;
                        version = getAppUpInfoRsp.sVersion;
                        isNeedNotice = getAppUpInfoRsp.isNeedNotice;
                        showOfficeDownload = getAppUpInfoRsp.showOfficeDownload;
                        emitter.onNext(AppUpdateChecker.this);
                        emitter.onComplete();
                    } catch (Throwable e) {
                        e.printStackTrace();
                        EventBus.getDefault().post(new UpdateDismissEvent());
                        emitter.onError(e);
                    }
                }
            });

        }
    }

    @Override
    public String downloadUrl() {
        return url;
    }

    @Override
    public boolean forceUpdate() {
        return force;
    }

    @Override
    public boolean hasUpdate() {
        // True only when the stored version passes VersionChecker.isValid, the same test the
        // server path applies before accepting.
        return VersionChecker.isValid(version);
    }

    @Override
    public boolean isNeedNotice() {
        return isNeedNotice;
    }

    @Override
    public String newVersionName() {
        return version;
    }

    @Override
    public boolean showOfficeDownload() {
        return showOfficeDownload;
    }

    @Override
    public String updateDesc() {
        return updateDesc;
    }

    @Override
    public String versionName() {
        // Reports the installed app's own version name, not the one received from the server.
        return com.blankj.utilcode.util.AppUtils.getAppVersionName();
    }
}
