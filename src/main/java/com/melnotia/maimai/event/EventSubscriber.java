/*
 * Base for components that are set up with a Context and subscribe themselves to the default event
 * bus. release() only unbinds, and bind() swallows any Throwable raised while registering, so a
 * subclass whose registration fails stays unbound without an error.
 */
package com.melnotia.maimai.event;

import android.content.Context;

/**
 * 消息注册器
 */

public abstract class EventSubscriber implements EventBinder {


    public abstract void setup(Context context);

    public void release(){
        unbind();
    }

    @Override
    public void bind() {
        try{
            EventMessages.register(this);
        }catch (Throwable t){

        }
    }

    @Override
    public void sendMessage(Object object) {
        EventMessages.post(object);
    }

    @Override
    public void unbind() {
        EventMessages.unregister(this);
    }
}
