/*
 * Carries one boolean; post builds an instance with it and hands it to EventMessages.post.
 */
package com.melnotia.maimai.holder;

import com.melnotia.maimai.event.EventMessages;

public class FlagEvent {
    public boolean flag;
    public static void post(boolean flag) {
        FlagEvent e = new FlagEvent();
        e.flag = flag;
        EventMessages.post(e);
    }
}
