/*
 * Checks that a mount's failed entry effect does not block later big animations. The mount's
 * effect is set to an OSS URL that the test expects not to load. The test records every view added
 * to the big-animation layer and sends a crown. It then checks that the crown's effect is added
 * and that the first added view was the horse.
 */
package com.melnotia.maimai.module.gifs.widget;

import android.view.View;

import com.dallevex.keke.R;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.module.gifs.GiftRoom;
import com.melnotia.maimai.module.gifs.SendGiftDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;

import static org.junit.Assert.assertTrue;

/**
 * The room's queue of big animations: the entry horse of a mount whose effect cannot be
 * had ends at once, and the gift queued after it still plays.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GiftQueueTest {

    @After
    public void tearDown() {
        GiftRoom.logOut();
    }

    @Test
    public void aMountWithABrokenEffectDoesNotStallTheGiftQueue() throws Exception {
        // A URL into the test OSS for a file named none; the test expects that no effect can be
        // had from it.
        String broken = GiftRoom.server().oss().url("maimai-static", "horse/none.svga");
        VoiceChatActivity room = GiftRoom.enterRoom(500, false, broken);
        // The recorder is attached before the guide is tapped and the gift is sent, so it catches
        // the horse entry that is still queued.
        List<View> effects = GiftRoom.playedIn(room.findViewById(R.id.room_gift_biganim));
        SendGiftDialog panel = GiftRoom.guidedPanel(room);

        GiftRoom.send(panel, room.getString(R.string.gift_all), "Crown", -1);
        GiftRoom.waitFor("the big effect", () -> effects.stream().anyMatch(view -> view.getTag() instanceof SvgaGiftWidget));
        // The horse came first, so the crown played after it in the same queue.
        assertTrue(effects.get(0).getTag() instanceof HorseSvgaWidget);
    }
}
