// Stand-in for the CC component bus library (com.billy.android:cc, package com.billy.cc.core.component),
// which Maven Central does not serve: the result of one component call.
package com.billy.cc.core.component;

import java.util.HashMap;
import java.util.Map;

public class CCResult {
    static final int CODE_SUCCESS = 0;
    static final int CODE_ERROR_UNSUPPORTED_ACTION_NAME = -3;
    static final int CODE_ERROR_NO_COMPONENT_FOUND = -5;
    static final int CODE_ERROR_NULL_RESULT = -6;
    static final int CODE_ERROR_EXCEPTION_RESULT = -7;
    static final int CODE_ERROR_TIMEOUT = -9;
    static final int CODE_ERROR_CALLBACK_NOT_INVOKED = -10;

    private final int code;
    private final String errorMessage;
    private final Map<String, Object> data = new HashMap<>();

    private CCResult(int code, String errorMessage) {
        this.code = code;
        this.errorMessage = errorMessage;
    }

    public static CCResult success() {
        return new CCResult(CODE_SUCCESS, null);
    }

    public static CCResult errorUnsupportedActionName() {
        return new CCResult(CODE_ERROR_UNSUPPORTED_ACTION_NAME, "unsupported action name");
    }

    static CCResult error(int code, String errorMessage) {
        return new CCResult(code, errorMessage);
    }

    public CCResult addData(String key, Object value) {
        data.put(key, value);
        return this;
    }

    /**
     * The value stored under key, or defaultValue when there is none or it has another type.
     */
    @SuppressWarnings("unchecked")
    public <T> T getDataItem(String key, T defaultValue) {
        Object value = data.get(key);
        if (value == null || (defaultValue != null && !defaultValue.getClass().isInstance(value))) {
            return defaultValue;
        }
        return (T) value;
    }

    @Override
    public String toString() {
        return "CCResult{code=" + code + ", errorMessage=" + errorMessage + ", data=" + data + "}";
    }
}
