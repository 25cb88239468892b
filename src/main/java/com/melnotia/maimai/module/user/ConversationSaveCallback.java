/*
 * Runs after a successful chat-session reply. It stores the conversation locally only when no row
 * with the same gid exists yet, then opens the chat screen and reports code 1001. The activity,
 * the optional opening message and the callback all come from the ChatSessionCallback that created
 * it.
 */
package com.melnotia.maimai.module.user;

import android.text.TextUtils;

import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.model.im.AppImDatabase;
import com.melnotia.maimai.net.model.im.Conversation;
import com.melnotia.maimai.net.model.im.LastChatMessage;
import com.melnotia.maimai.oversea.ui.chat.ChatActivity;

import io.reactivex.functions.Consumer;

class ConversationSaveCallback implements Consumer<Conversation> {

    final ChatSessionCallback chatSession;
    final HttpResponse response;

    ConversationSaveCallback(ChatSessionCallback chatSession, HttpResponse response) {
        this.chatSession = chatSession;
        this.response = response;
    }

    @Override
    public void accept(Conversation data) throws Exception {

        // The gid is taken from response.data, the same object that ChatSessionCallback wrapped in
        // Single.just and that arrives here as data.
        Conversation db = AppImDatabase.getInstance(chatSession.activity)
                .conversationDao().findConversationByGid(
                        ((Conversation) response.data).gid);
        if (db == null) {
            data.uid = UserInfoHelper.getUid2();
            // A last-message preview is seeded only when a message was given; startChat from the
            // profile page passes "", so no preview is written.
            if (!TextUtils.isEmpty(chatSession.message)) {
                data.last = new LastChatMessage();
                data.last.createTime = System.currentTimeMillis();
                data.last.content = chatSession.message;
            }
            AppImDatabase.getInstance(chatSession.activity)
                    .conversationDao().insertConversation(data);
        }

        // This runs whether or not a row was inserted, so a conversation that already exists still
        // opens the chat.
        ChatActivity.start(chatSession.activity, (Conversation) response.data, chatSession.message);

        if (chatSession.callback != null) {
            chatSession.callback.onResult(1001, "");
        }
    }
}
