/*
 * Reports a client-side error to the backend. A map with the error type and message, user id, app
 * version, device brand and model, Android SDK level and an optional log file URL is sent through
 * MaiMaiAgent. The response or error is only written to the log.
 */
package com.melnotia.maimai.analytics;

import android.os.Build;

import com.melnotia.log.Logger;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.utils.AppChannelUtils;

import java.util.HashMap;
import java.util.Map;

public class ClientErrorReporter {
    public static final String WALLET = "Wallet";
    public static final String ANALYZE_LOG = "analyze_log";

    private static String tag = "AppReportUtil";

    public static void reportError(String type, String msg) {
        // An empty string, not null, is passed for the log URL, so the "logFileUrl" entry is
        // always present.
        reportErrorWithLog(type, msg, "");
    }

    public static void reportErrorWithLog(String type, String msg, String logFileUrl) {
        Map<String, String> body = new HashMap<>();
        body.put("type", type);
        body.put("msg", msg);
        body.put("uid", String.valueOf(UserInfoHelper.getUid2()));
        body.put("appVersion", AppChannelUtils.versionName);

        String model = AppChannelUtils.getBrand() + " " + AppChannelUtils.getModel();
        body.put("model", model);

        String os = "Android " + Build.VERSION.SDK_INT;
        body.put("os", os);
        body.put("logFileUrl", logFileUrl);

        MaiMaiAgent.appReportInfo(body)
                .subscribe(new HttpObserver<HttpResponse<String>>() {
                    @Override
                    protected void onSuccess(HttpResponse<String> ret) {
                        Logger.tag("MaiMaiAgent").log("/support/report/clientError: %s", ret);
                    }

                    @Override
                    protected void onFailure(BaseException error) {
                        // Failures are not passed back to the caller, and the + "" turns a null
                        // message into the text "null" for the logger.
                        Logger.tag(tag).d(error.getMessage() + "");
                    }
                });
    }
}
