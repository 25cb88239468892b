/*
 * Drives the private chat from start to finish against the in-process backend. The friend's
 * account opens a session and posts a message through the API. The user then reaches ChatActivity
 * from the friend's profile through openChat, and the tests check the stored conversation, the
 * message list, what the server recorded and the ack returned over the websocket. Both tests build
 * the chat's gid the same way. The second test also sends a gallery picture and opens the chat's
 * settings screen.
 */
package com.melnotia.maimai.oversea.ui.chat;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melnotia.maimai.SocialScreens;
import com.melnotia.maimai.net.model.im.AppImDatabase;
import com.melnotia.maimai.net.model.im.Conversation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;

import backend.BackendState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Private chat: the profile's chat button opens the session (stored in AppImDatabase) in
 * ChatActivity with its history; a text goes out, a message of the other user comes in on the IM
 * websocket and is acknowledged.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ChatTest {

    @Test
    public void aChatFromTheProfileShowsHistorySendsAndReceives() throws Exception {
        Activity home = SocialScreens.home();
        BackendState.Account friend = SocialScreens.user("Chat Friend");
        long me = SocialScreens.me().uid;
        // The gid joins the two uids with an underscore, smaller first, so both sides get the same
        // one: me 7 and friend 12 give "7_12", and so do me 12 and friend 7.
        String gid = Math.min(me, friend.uid) + "_" + Math.max(me, friend.uid);
        // The session and a first message are created before the chat opens, so opening it loads
        // them as history, which is exactly one item in the list.
        SocialScreens.call(friend, "/chat/session", "{\"uid\":" + friend.uid + ",\"tid\":" + me + "}");
        SocialScreens.call(friend, "/chat/message", "{\"uid\":" + friend.uid + ",\"gid\":\"" + gid
                + "\",\"type\":\"TEXT\",\"content\":\"hello before\"}");
        Activity chat = openChat(home, friend);
        Conversation stored = AppImDatabase.getInstance(chat).conversationDao().findConversationByGid(gid);
        assertNotNull(stored);
        assertEquals("Chat Friend", stored.name);
        RecyclerView list = chat.findViewById(tv.master.module.im.R.id.recycler_view);
        SocialScreens.waitFor("the history", () -> list.getAdapter().getItemCount() == 1);

        EditText edit = chat.findViewById(com.dallevex.keke.R.id.chat_input_edit);
        edit.setText("hi there");
        SocialScreens.click(chat, com.dallevex.keke.R.id.chat_input_send);
        // The server's messages for the gid are the history message and this one, which is why the
        // sent text is read at index 1.
        SocialScreens.waitFor("the sent message", () -> SocialScreens.server.state().chatMessages(gid).size() == 2);
        assertEquals("hi there", SocialScreens.server.state().chatMessages(gid).get(1).get("content").getAsString());

        SocialScreens.call(friend, "/chat/message", "{\"uid\":" + friend.uid + ",\"gid\":\"" + gid
                + "\",\"type\":\"TEXT\",\"content\":\"hello again\"}");
        // Three items means the history, the sent text and the message pushed just now.
        SocialScreens.waitFor("the pushed message", () -> list.getAdapter().getItemCount() == 3);
        // Acked with the open chat's gid (the first message, pushed while the home page was
        // shown, was acked with "").
        JsonObject ack = new JsonObject();
        // The expected mid is the gid followed by "-3", the chat's third message; with gid "7_12"
        // it is "7_12-3". contains matches it against the recorded acks by JsonObject equality.
        ack.addProperty("mid", gid + "-3");
        ack.addProperty("gid", gid);
        SocialScreens.waitFor("the ack", () -> SocialScreens.server.im().chatAcks(me).contains(ack));
    }

    @Test
    public void aPictureGoesOutAndTheSettingsShowTheChat() throws Exception {
        Activity home = SocialScreens.home();
        BackendState.Account friend = SocialScreens.user("Photo Friend");
        long me = SocialScreens.me().uid;
        String gid = Math.min(me, friend.uid) + "_" + Math.max(me, friend.uid);
        Activity chat = openChat(home, friend);

        // The picture button opens the choices, the gallery choice asks for an image, and
        // galleryAnswers hands one back to the chat.
        SocialScreens.click(chat, com.dallevex.keke.R.id.chat_input_picture);
        SocialScreens.click(chat, com.dallevex.keke.R.id.chat_input_gallery);
        SocialScreens.galleryAnswers(chat);
        // Nothing was sent in this chat before, so the picture is its first and only message.
        SocialScreens.waitFor("the sent picture", () -> SocialScreens.server.state().chatMessages(gid).size() == 1);
        JsonObject sent = SocialScreens.server.state().chatMessages(gid).get(0);
        assertEquals("IMG", sent.get("type").getAsString());
        assertTrue(sent.get("imageUrl").getAsString().startsWith("http"));

        // The header's right image opens the chat's settings, which next returns as the activity
        // the chat started.
        SocialScreens.click(chat, com.dallevex.keke.R.id.ui_head_right_img);
        Activity settings = SocialScreens.next(chat);
        assertEquals(com.melnotia.maimai.oversea.ui.IMSettingActivity.class, settings.getClass());
        TextView name = settings.findViewById(com.dallevex.keke.R.id.im_setting_name);
        // The name is waited for rather than read at once, as the settings screen may fill it in
        // after it starts.
        SocialScreens.waitFor("the chat's name", () -> "Photo Friend".equals(name.getText().toString()));
    }

    /**
     * The chat with the user as the profile's chat button opens it.
     */
    private static Activity openChat(Activity home, BackendState.Account user) throws Exception {
        Activity zone = SocialScreens.profileOf(home, user);
        // The chat button sits on the profile's bottom card, so the click waits until that card is
        // shown.
        SocialScreens.waitFor("the card", () -> zone.findViewById(com.dallevex.keke.R.id.personal_bottom).isShown());
        SocialScreens.click(zone, com.dallevex.keke.R.id.personal_chat_ll);
        // started returns non-null once the profile has started an activity; that activity must be
        // ChatActivity.
        SocialScreens.waitFor("the chat screen", () -> SocialScreens.started(zone) != null);
        Activity chat = SocialScreens.next(zone);
        assertEquals(ChatActivity.class, chat.getClass());
        return chat;
    }
}
