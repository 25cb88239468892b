/*
 * Pairs the signed-in user with a new account on the server, opens CoupleActivity from the Me tab
 * and checks both names and the gift hint. Breaking up then runs twice through one RemoveCpDialog.
 * A wrong word is refused with a toast and the couple stays; the typed "Break Up" removes the
 * couple on the server and the page turns empty.
 */
package com.melnotia.maimai.module.friendship;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.maimai.SocialScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import backend.BackendState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The couple page: the Me tab's couple entry shows both members and the ring gift with its icon;
 * breaking up needs the typed word.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CoupleTest {

    @Test
    public void theCouplePageShowsBothAndTheTypedWordBreaksUp() throws Exception {
        Activity home = SocialScreens.home();
        BackendState.Account partner = SocialScreens.user("Sweet Heart");
        SocialScreens.server.state().makeCouple(SocialScreens.me().uid, partner.uid, 1);
        SocialScreens.click(SocialScreens.meTab(home).getView().findViewById(R.id.mine_couple));
        CoupleActivity couple = SocialScreens.next(home);
        TextView right = couple.findViewById(R.id.cp_right_name);
        SocialScreens.waitFor("the couple", () -> "Sweet Heart".equals(right.getText().toString()));
        assertEquals("Me Myself", ((TextView) couple.findViewById(R.id.cp_left_name)).getText().toString());
        TextView hint = couple.findViewById(R.id.cp_hint);
        // Waits until the hint has been set as Spanned text that carries exactly one ImageSpan
        // over its full length.
        SocialScreens.waitFor("the ring's icon in the hint", () -> hint.getText() instanceof Spanned
                && ((Spanned) hint.getText()).getSpans(0, hint.length(), ImageSpan.class).length == 1);
        assertTrue(hint.getText().toString().contains("\"Rose\""));

        SocialScreens.click(couple, R.id.cp_more);
        SocialScreens.click(couple.getPop().getContentView().findViewById(R.id.remove_rela_item));
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) couple).getSupportFragmentManager().findFragmentByTag("RemoveCpDialog");
        // The field is kept because the dialog stays open after the refused word, and the second
        // try types into the same field.
        EditText word = dialog.getDialog().findViewById(R.id.remove_cp_input);
        word.setText("break");
        SocialScreens.click(dialog.getDialog().findViewById(R.id.remove_cp_confirm));
        assertEquals(couple.getString(R.string.cp_breakup), ShadowToast.getTextOfLatestToast());
        // Checked at once after the refused click: the server still has the couple.
        assertTrue(SocialScreens.server.state().isCouple(partner.uid));

        // This exact text is the one shown here to be accepted, while "break" alone was refused.
        word.setText("Break Up");
        SocialScreens.click(dialog.getDialog().findViewById(R.id.remove_cp_confirm));
        SocialScreens.waitFor("the break-up", () -> !SocialScreens.server.state().isCouple(partner.uid));
        // Besides the server, the page itself must switch to its empty view.
        SocialScreens.waitFor("the empty page", () -> couple.findViewById(R.id.cp_empty).isShown());
    }
}
