/*
 * Wraps one ChatMessage in a public field set by the constructor.
 */
package com.melnotia.maimai.holder;

import com.melnotia.maimai.net.model.im.ChatMessage;

public class IncomingChatMessage {
    public ChatMessage message;

    public IncomingChatMessage(ChatMessage msg) {
        this.message = msg;
    }
}
