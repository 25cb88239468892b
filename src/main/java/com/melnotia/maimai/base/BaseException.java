package com.melnotia.maimai.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.dallevex.keke.R;
import com.google.gson.JsonParseException;
import com.melnotia.maimai.core.app.AppContext;

import org.json.JSONException;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * A failed request. The code is the server's envelope code, or one of the local codes below for
 * failures that never got an envelope. Only an envelope failure carries a server message.
 */
public class BaseException extends Exception {

    public static final int CODE_UNKNOWN = -1;
    public static final int CODE_NETWORK = -1001;
    public static final int CODE_TIMEOUT = -1002;
    public static final int CODE_PARSE = -1003;
    public static final int CODE_HTTP = -1004;
    public static final int CODE_EMPTY_RESPONSE = -1005;

    private final int mErrCode;
    private final String mServerMsg;

    public BaseException(int errCode) {
        this(errCode, defaultMessage(errCode), null, null);
    }

    /**
     * A non-negative code is an envelope code, so its message is the server's.
     */
    public BaseException(int errCode, String message) {
        this(errCode, message, errCode >= 0 ? message : null, null);
    }

    private BaseException(int errCode, String message, String serverMsg, Throwable cause) {
        super(message, cause);
        mErrCode = errCode;
        mServerMsg = serverMsg;
    }

    public int getmErrCode() {
        return mErrCode;
    }

    /**
     * Toasts the server's message when there is one and says whether it did, so that callers
     * show their own text otherwise.
     */
    public boolean showServerMsg() {
        if (TextUtils.isEmpty(mServerMsg)) {
            return false;
        }
        final Context context = AppContext.get();
        if (context == null) {
            return false;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, mServerMsg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, mServerMsg, Toast.LENGTH_SHORT).show();
                }
            });
        }
        return true;
    }

    /**
     * Maps a stream error to a BaseException: the same one when it already is, else a local
     * code by kind (HTTP status, time-out, network, parse, unknown).
     */
    public static BaseException buildException(Throwable e) {
        if (e instanceof BaseException) {
            return (BaseException) e;
        }
        int code;
        if (e instanceof retrofit2.HttpException) {
            code = CODE_HTTP;
        } else if (e instanceof SocketTimeoutException) {
            code = CODE_TIMEOUT;
        } else if (e instanceof JsonParseException || e instanceof JSONException
                || e instanceof com.google.gson.stream.MalformedJsonException) {
            code = CODE_PARSE;
        } else if (e instanceof UnknownHostException || e instanceof IOException) {
            code = CODE_NETWORK;
        } else {
            code = CODE_UNKNOWN;
        }
        return new BaseException(code, defaultMessage(code), null, e);
    }

    private static String defaultMessage(int code) {
        Context context = AppContext.get();
        if (context == null) {
            return "error " + code;
        }
        switch (code) {
            case CODE_NETWORK:
                return context.getString(R.string.no_network);
            case CODE_TIMEOUT:
                return context.getString(R.string.connect_timeout);
            default:
                return context.getString(R.string.something_is_wrong);
        }
    }
}
