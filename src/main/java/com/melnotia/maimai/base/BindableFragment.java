/*
 * Subscribes the fragment to the app's event messages for its own lifetime: it registers after
 * super.onCreate and unregisters after super.onDestroy, and sendMessage posts through the same
 * channel.
 */
package com.melnotia.maimai.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.melnotia.maimai.event.EventBinder;
import com.melnotia.maimai.event.EventMessages;

public abstract class BindableFragment extends Fragment implements EventBinder {

    @Override
    public void bind() {
        EventMessages.register(this);
    }

    @Override
    public void unbind() {
        EventMessages.unregister(this);
    }

    @Override
    public void sendMessage(Object obj) {
        EventMessages.post(obj);
    }

    @Override
    public void onCreate(@android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so a subclass that overrides onCreate and calls super first
        // is already registered when its own code runs.
        bind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbind();
    }
}
