/*
 * Starts FeedbackActivity by its action string, as an intent from elsewhere in the app would,
 * after storing the test server's URL config and booting with no one logged in. The action is
 * resolved to a component through the package manager. Typing and then clearing the text must
 * leave the send button off. Sending real text with a number must store one feedback record on the
 * server holding both fields, and must finish the activity.
 */
package com.melnotia.maimai.module.setting;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.dallevex.keke.R;
import com.melnotia.maimai.AppBoot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Feedback as the ban dialog opens it (its action), before any login: the button waits for text,
 * and the sent text reaches the server.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FeedbackTest {

    @Test
    public void feedbackIsSentToTheServer() throws Exception {
        BackendServer server = AppBoot.backend();
        AppBoot.storeUrlConfig(server);
        Application app = AppBoot.bootApp();
        Intent intent = new Intent("com.melnotia.maimai.FeedbackActivity").addCategory(Intent.CATEGORY_DEFAULT);
        // resolveActivity matches the action and the default category against the manifest; the
        // found component is set on the intent, which buildActivity then delivers unchanged.
        intent.setComponent(app.getPackageManager().resolveActivity(intent, 0).getComponentInfo().getComponentName());
        Activity feedback = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();

        EditText content = feedback.findViewById(R.id.feedback_edit);
        // Setting text and then clearing it checks that the button reacts to a change back to
        // empty, not only to the empty start state.
        content.setText("x");
        content.setText("");
        assertFalse(feedback.findViewById(R.id.feedback_btn).isEnabled());
        content.setText("Please lift my ban");
        ((EditText) feedback.findViewById(R.id.feedback_phone)).setText("501230041");
        feedback.findViewById(R.id.feedback_btn).performClick();
        AppBoot.idle(800);

        assertEquals(1, server.state().feedback().size());
        assertEquals("Please lift my ban", server.state().feedback().get(0).get("content").getAsString());
        assertEquals("501230041", server.state().feedback().get(0).get("mobile").getAsString());
        // The activity finishes itself once the send has gone through.
        assertTrue(feedback.isFinishing());
    }
}
