/*
 * Shows the name of a private chat's conversation, read from the on-device IM database by the gid
 * passed in the start intent. start() puts the gid under EXTRA_GID and onCreate reads it back.
 * onCreate looks up the conversation on an io thread and sets the name view on the main thread.
 */
package com.melnotia.maimai.oversea.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.net.model.im.AppImDatabase;
import com.melnotia.maimai.net.model.im.Conversation;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * The settings page of a private chat (gid): it shows the conversation as stored on the device.
 */
public class IMSettingActivity extends BaseActivity {

    private static final String EXTRA_GID = "gid";

    /**
     * The gid travels as a string extra; the activity has no other way to learn which conversation
     * to show.
     */
    public static void start(Context context, String gid) {
        Intent intent = new Intent(context, IMSettingActivity.class);
        intent.putExtra(EXTRA_GID, gid);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_im_setting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String gid = getIntent().getStringExtra(EXTRA_GID);
        final TextView nameView = findViewById(R.id.im_setting_name);
        // The store is read off the main thread; a conversation not stored shows nothing.
        addDisposable(Single.fromCallable(new java.util.concurrent.Callable<Conversation>() {
            @Override
            public Conversation call() {
                Conversation conversation = AppImDatabase.getInstance(getApplicationContext())
                        .conversationDao().findConversationByGid(gid);
                // RxJava 2's Single.fromCallable cannot emit null, since a null return becomes an
                // error, so a missing row is replaced by a fresh Conversation.
                return conversation != null ? conversation : new Conversation();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Conversation>() {
                    @Override
                    public void accept(Conversation conversation) {
                        // Runs on the main thread because of observeOn, so touching the view here
                        // is allowed.
                        nameView.setText(conversation.name);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Any failure in the lookup clears the name rather than leaving old text.
                        nameView.setText(null);
                    }
                }));
    }
}
