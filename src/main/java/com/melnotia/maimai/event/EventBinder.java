/*
 * Contract for objects that attach to an event bus, post events through it, then detach.
 */
package com.melnotia.maimai.event;

public interface EventBinder {
    void bind();

    void sendMessage(Object event);

    void unbind();
}
