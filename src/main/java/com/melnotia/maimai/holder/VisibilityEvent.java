/*
 * Carries one boolean flag; post creates an instance holding it and passes that instance to
 * EventMessages.post.
 */
package com.melnotia.maimai.holder;

import com.melnotia.maimai.event.EventMessages;

public class VisibilityEvent {
    public boolean flag;
    public static void post(boolean flag) {
        VisibilityEvent e = new VisibilityEvent();
        e.flag = flag;
        EventMessages.post(e);
    }
}
