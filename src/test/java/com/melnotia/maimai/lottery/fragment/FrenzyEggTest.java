/*
 * Runs two frenzy-egg draws that each start with too few hammers, then checks the lucky-bag count
 * and the balance after each. buyAndDraw clicks a play button, accepts the buy offer, waits for
 * the hammers to arrive, then clicks again to draw.
 */
package com.melnotia.maimai.lottery.fragment;

import com.melnotia.maimai.AppBoot;
import com.melnotia.maimai.GameScreens;
import com.melnotia.maimai.lottery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import static com.melnotia.maimai.lottery.fragment.EggBoard.balance;
import static com.melnotia.maimai.lottery.fragment.EggBoard.hammers;
import static com.melnotia.maimai.lottery.fragment.EggBoard.latestDialog;
import static com.melnotia.maimai.lottery.fragment.EggBoard.luckyBags;
import static org.junit.Assert.assertEquals;

/**
 * The frenzy-egg lottery: the board opened from the room's game banner, hammers bought
 * when too few, draws of 1 and 10 with their counts.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FrenzyEggTest {

    /**
     * Too few hammers for the draw: the buy offer, bought, then drawn.
     */
    private static void buyAndDraw(FrenzyEggDialogFragment board, int id, int count) throws Exception {
        // With too few hammers this first click only raises the buy offer; the later click with
        // the same id does the draw.
        GameScreens.click(board.getView().findViewById(id));
        GameScreens.waitFor("the buy offer", () -> latestDialog() != null && AppBoot.shownText(latestDialog(), "Buy hammers") != null);
        GameScreens.clickText(latestDialog(), "Buy hammers");
        // Buying does not draw: the label must read x1 or x10 before the second click.
        GameScreens.waitFor("the bought hammers", () -> ("x" + count).equals(hammers(board)));
        GameScreens.click(board.getView().findViewById(id));
        GameScreens.waitFor("the draw", () -> "x0".equals(hammers(board)));
    }

    @Test
    public void tooFewHammersAreBoughtThenDrawnOneAndTen() throws Exception {
        // Starting from the 110 passed here, the balance drops by 10 for one hammer and by 100 for
        // ten, ending at 0.
        FrenzyEggDialogFragment board = EggBoard.open(110);

        buyAndDraw(board, R.id.play1, 1);
        assertEquals("1", luckyBags(board));
        assertEquals(100, balance());

        // Waiting for drawing to clear keeps the ten-draw click from landing during the single
        // draw's reveal.
        GameScreens.waitFor("the single draw's reveal", () -> !board.drawing);
        buyAndDraw(board, R.id.play10, 10);
        // Bags add up across draws: 1 from the first, plus 10 gives 11.
        assertEquals("11", luckyBags(board));
        assertEquals(0, balance());
    }
}
