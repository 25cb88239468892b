/*
 * Plays two expressions from a guest's seat and checks both the seat animation and the chat list
 * against the server's record. The test enters through the room list, takes the first seat and
 * opens the expression panel. It then taps panel items that the recursive find helper locates by
 * their drawable resource. For the dice, the number the server stored in the last message picks
 * the expected face from DICE_FACES; that face must match the seat animation's last frame and the
 * chat row's bubble. For the smile, the chat item count and the server's message count taken
 * beforehand must be unchanged after four seconds.
 */
package com.melnotia.maimai.module.chatroom;

import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dallevex.keke.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melnotia.maimai.AppBoot;
import com.melnotia.maimai.UserInfoHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.BackendServer;
import io.agora.openacall.OpenCallManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A seated user opens the expression panel and throws the dice: the server draws
 * 1 to 6 and pushes it to the room (1200); his seat plays the dice and stops on that face, and
 * after the throw the chat list shows his dice line with that face. A plain expression plays on
 * the seat with no number and brings no chat line.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RoomEmojiTest {

    /**
     * Indexed by dice number minus one: a throw of 3 expects DICE_FACES[2], which is emoji_dice_3.
     */
    private static final int[] DICE_FACES = {R.drawable.emoji_dice_1, R.drawable.emoji_dice_2, R.drawable.emoji_dice_3,
            R.drawable.emoji_dice_4, R.drawable.emoji_dice_5, R.drawable.emoji_dice_6};

    @Test
    public void seatedUserThrowsTheDiceAndSmiles() throws Exception {
        BackendServer server = RoomScreens.backend();
        long ownerUid = RoomScreens.account(server, "Ivo");
        server.state().room(ownerUid).name = "Dice Hall";
        VoiceChatActivity voice = RoomScreens.enterFromList(RoomScreens.home(server, "Zoe"), "Dice Hall");
        long uid = UserInfoHelper.getUid2();
        // Waits for the room subscription and for the voice channel whose name is the owner's uid
        // as a string.
        RoomScreens.waitFor("room and voice channel entered", () -> server.im().subscribedRoom(uid) == ownerUid
                && String.valueOf(ownerUid).equals(OpenCallManager.getInstance().getCurrentAgoraChannel()));
        View seat = voice.findViewById(R.id.view_chat_seat_1);
        assertTrue(seat.performClick());
        RoomScreens.clickInDialog(voice.getString(R.string.seat_menu_take));
        View expression = voice.findViewById(R.id.emotion_expression);
        // The seat counts as taken once the server's first seat holds this uid and the expression
        // button has appeared.
        RoomScreens.waitFor("on the seat", () -> server.state().room(ownerUid).seats[0] == uid && expression.isShown());

        ImageView seatEmoji = seat.findViewById(R.id.seat_emoji);
        // A reference to the server's message list, so later reads of it see messages added after
        // this point.
        List<JsonObject> history = server.state().room(ownerUid).messages;
        assertTrue(expression.performClick());
        // emoji_dice_6 is the drawable the dice item shows in the panel; tapInPanel finds the item
        // by that resource.
        tapInPanel(R.drawable.emoji_dice_6);
        RoomScreens.waitFor("the dice on the seat", seatEmoji::isShown);
        // Right after the seat starts playing, no chat line from Zoe is shown yet. The dice line
        // comes after the throw, as the wait below expects.
        assertFalse(RoomScreens.chatShows(voice, "Zoe:"));
        // The last stored message is taken as the throw. The test expects type 4 and a content
        // string holding JSON with randNum.
        JsonObject line = history.get(history.size() - 1);
        assertEquals(4, line.get("type").getAsInt());
        int randNum = JsonParser.parseString(line.get("content").getAsString()).getAsJsonObject().get("randNum").getAsInt();
        assertTrue("dice " + randNum, randNum >= 1 && randNum <= 6);
        AnimationDrawable frames = (AnimationDrawable) seatEmoji.getDrawable();
        // The seat's animation must end on the drawn face: with randNum 5, its last frame is
        // emoji_dice_5.
        assertEquals(DICE_FACES[randNum - 1], resId(frames, frames.getNumberOfFrames() - 1));

        RoomScreens.waitFor("the dice line", () -> RoomScreens.chatShows(voice, "Zoe:"));
        View row = RoomScreens.chatLine(voice, "Zoe:");
        // Climbs from the matched view to the row that is a direct child of the RecyclerView, so
        // the bubble image is searched only within that row.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        ImageView face = row.findViewById(R.id.chat_item_bubble_iv);
        assertEquals(DICE_FACES[randNum - 1], shadowOf(face.getDrawable()).getCreatedFromResId());

        // A plain expression: no number, the seat loops its frames, no chat line.
        RecyclerView chat = voice.findViewById(R.id.barrage_chat_list);
        // Counts taken before the smile. They are compared after the idle below to show the plain
        // expression adds neither a chat row nor a server message.
        int lines = chat.getAdapter().getItemCount();
        int historySize = history.size();
        assertTrue(expression.performClick());
        tapInPanel(R.drawable.emoji_smile_2);
        // The smile's first frame is emoji_smile_1, though the panel item shows emoji_smile_2. The
        // wait also requires an AnimationDrawable before it casts.
        RoomScreens.waitFor("the smile on the seat", () -> seatEmoji.isShown() && seatEmoji.getDrawable() instanceof AnimationDrawable
                && resId((AnimationDrawable) seatEmoji.getDrawable(), 0) == R.drawable.emoji_smile_1);
        AnimationDrawable smile = (AnimationDrawable) seatEmoji.getDrawable();
        assertEquals(2, smile.getNumberOfFrames());
        assertFalse(smile.isOneShot());
        // Four seconds of idle time give any delayed chat line the chance to appear before the
        // counts are compared.
        AppBoot.idle(4000);
        assertEquals(lines, chat.getAdapter().getItemCount());
        assertEquals(historySize, history.size());
    }

    /**
     * Resource id a frame was created from, read through Robolectric's shadow. The index counts
     * from 0, so the last frame is getNumberOfFrames() - 1.
     */
    private static int resId(AnimationDrawable frames, int index) {
        return shadowOf(frames.getFrame(index)).getCreatedFromResId();
    }

    /**
     * Taps the item of the expression panel that shows this picture.
     */
    private static void tapInPanel(int resId) {
        // The panel is a dialog. Idling first lets it show before the latest dialog's decor view
        // is searched.
        AppBoot.idle(200);
        View item = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), resId);
        assertNotNull("no such item in the panel", item);
        assertTrue(item.performClick());
        // Idles after the click so the tap's handlers run before the caller's next step.
        AppBoot.idle(100);
    }

    /**
     * Depth-first search that returns the first ImageView, in child order, whose drawable was
     * created from resId, or null if none matches. ImageViews without a drawable are skipped.
     */
    private static View find(View view, int resId) {
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null
                && shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() == resId) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), resId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
