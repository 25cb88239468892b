package com.melnotia.maimai.net.http;

import com.google.gson.annotations.Expose;

/**
 * The JSON envelope every endpoint of ApiService answers with: {"code", "message", "data",
 * "success"}. Code 200 is the only ok code, the same rule HttpObserver applies.
 */
public class HttpResponse<T> {

    public static final int CODE_OK = 200;

    @Expose
    public int code;
    @Expose
    public String message;
    @Expose
    public T data;
    @Expose
    public boolean success;

    public HttpResponse() {
    }

    public boolean isOk() {
        return isOk(code);
    }

    public static boolean isOk(int code) {
        return code == CODE_OK;
    }

    @Override
    public String toString() {
        return "HttpResponse{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", success=" + success +
                ", data=" + data +
                '}';
    }
}
