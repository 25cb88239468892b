// Stand-in for the CC component bus library (com.billy.android:cc, package com.billy.cc.core.component),
// which Maven Central does not serve. Components are registered by the app itself through
// registerComponent (the real library does this with its build plugin); a call is dispatched to the
// component registered under the called name, in this process.
package com.billy.cc.core.component;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class CC {
    private static final String TAG = "CC";
    /** How long a synchronous call waits for a component that replies after onCall returned. */
    private static final long SYNC_TIMEOUT_MS = 2000;

    private static final Map<String, IComponent> COMPONENTS = new ConcurrentHashMap<>();
    private static final Map<String, CC> RUNNING = new ConcurrentHashMap<>();
    private static final AtomicLong CALL_INDEX = new AtomicLong();

    private final String componentName;
    private final String actionName;
    private final Context context;
    private final Map<String, Object> params;
    private String callId;
    private CCResult result;

    private CC(Builder builder) {
        this.componentName = builder.componentName;
        this.actionName = builder.actionName;
        this.context = builder.context;
        this.params = builder.params;
    }

    /**
     * Makes the component reachable under its getName(); a later registration under the same name
     * replaces the earlier one.
     */
    public static void registerComponent(IComponent component) {
        if (component == null || component.getName() == null) {
            return;
        }
        COMPONENTS.put(component.getName(), component);
    }

    public static Builder obtainBuilder(String componentName) {
        return new Builder(componentName);
    }

    /**
     * Delivers a component's reply to the call with this id. A reply to a call that has already
     * ended, or a second reply, is dropped.
     */
    public static void sendCCResult(String callId, CCResult ccResult) {
        if (callId == null) {
            return;
        }
        CC cc = RUNNING.get(callId);
        if (cc == null) {
            Log.w(TAG, "no running call for callId " + callId);
            return;
        }
        cc.setResult(ccResult != null ? ccResult
                : CCResult.error(CCResult.CODE_ERROR_NULL_RESULT, "component sent a null result"));
    }

    /**
     * Calls the component synchronously on the calling thread and returns its reply.
     */
    public CCResult call() {
        IComponent component = componentName == null ? null : COMPONENTS.get(componentName);
        if (component == null) {
            Log.w(TAG, "no component registered as " + componentName);
            return CCResult.error(CCResult.CODE_ERROR_NO_COMPONENT_FOUND, "no component found: " + componentName);
        }
        callId = componentName + ":" + actionName + ":" + CALL_INDEX.incrementAndGet();
        RUNNING.put(callId, this);
        try {
            boolean replyLater;
            try {
                replyLater = component.onCall(this);
            } catch (RuntimeException e) {
                Log.e(TAG, "component " + componentName + " failed on " + actionName, e);
                setResult(CCResult.error(CCResult.CODE_ERROR_EXCEPTION_RESULT, String.valueOf(e)));
                replyLater = false;
            }
            synchronized (this) {
                if (result == null && replyLater) {
                    long end = System.currentTimeMillis() + SYNC_TIMEOUT_MS;
                    long left;
                    while (result == null && (left = end - System.currentTimeMillis()) > 0) {
                        try {
                            wait(left);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                    if (result == null) {
                        result = CCResult.error(CCResult.CODE_ERROR_TIMEOUT, "timeout");
                    }
                } else if (result == null) {
                    result = CCResult.error(CCResult.CODE_ERROR_CALLBACK_NOT_INVOKED,
                            "component did not send a result");
                }
                return result;
            }
        } finally {
            RUNNING.remove(callId);
        }
    }

    private synchronized void setResult(CCResult ccResult) {
        if (result == null) {
            result = ccResult;
            notifyAll();
        }
    }

    public Context getContext() {
        return context;
    }

    public String getActionName() {
        return actionName;
    }

    public String getCallId() {
        return callId;
    }

    /**
     * The parameter stored under key, or null.
     */
    @SuppressWarnings("unchecked")
    public <T> T getParamItem(String key) {
        return (T) params.get(key);
    }

    /**
     * The parameter stored under key, or defaultValue when there is none or it has another type.
     */
    @SuppressWarnings("unchecked")
    public <T> T getParamItem(String key, T defaultValue) {
        Object value = params.get(key);
        if (value == null || (defaultValue != null && !defaultValue.getClass().isInstance(value))) {
            return defaultValue;
        }
        return (T) value;
    }

    public static class Builder {
        private final String componentName;
        private String actionName;
        private Context context;
        private final Map<String, Object> params = new HashMap<>();

        private Builder(String componentName) {
            this.componentName = componentName;
        }

        public Builder setActionName(String actionName) {
            this.actionName = actionName;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder addParam(String key, Object value) {
            params.put(key, value);
            return this;
        }

        public Builder addParams(Map<String, Object> params) {
            if (params != null) {
                this.params.putAll(params);
            }
            return this;
        }

        public CC build() {
            return new CC(this);
        }
    }
}
