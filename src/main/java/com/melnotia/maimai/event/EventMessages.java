/*
 * Static wrappers over the default EventBus instance. Each post or sticky call logs the event's
 * class name and then delegates. register and unregister check the current registration first, so
 * a repeated call does nothing.
 */
package com.melnotia.maimai.event;

import com.melnotia.log.Logger;

import org.greenrobot.eventbus.EventBus;

/**
 * 消息管理器
 */

public class EventMessages {
    private static final String TAG = "EventMessages";

    /**
     * Removes the sticky event stored for this type and returns it, or null when none is held.
     */
    public static <T> T takeSticky(Class<T> eventType) {
        Logger.tag(TAG).d("removeStickyMessage event %s", eventType.getCanonicalName());
        return EventBus.getDefault().removeStickyEvent(eventType);
    }

    /**
     * Returns true only if the sticky event stored for this event's type equals the given one and
     * was removed.
     */
    public static boolean removeSticky(Object event) {
        Logger.tag(TAG).d("removeStickyMessage event %s", event.getClass().getCanonicalName());
        return EventBus.getDefault().removeStickyEvent(event);
    }

    public static void post(Object event) {
        Logger.tag(TAG).d("sendMessage event %s", event.getClass().getCanonicalName());
        EventBus.getDefault().post(event);
    }

    public static void postSticky(Object event) {
        Logger.tag(TAG).d("sendStickyMessage event %s", event.getClass().getCanonicalName());
        EventBus.getDefault().postSticky(event);
    }

    public static void unregister(Object obj) {
        if (EventBus.getDefault().isRegistered(obj)) {
            EventBus.getDefault().unregister(obj);
        }
    }

    public static void register(Object obj) {
        if (!EventBus.getDefault().isRegistered(obj)) {
            EventBus.getDefault().register(obj);
        }
    }
}
