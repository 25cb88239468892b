package com.melnotia.maimai.lottery.fragment;

import com.melnotia.maimai.AppBoot;
import com.melnotia.maimai.GameScreens;
import com.melnotia.maimai.lottery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;

import static com.melnotia.maimai.lottery.fragment.EggBoard.balance;
import static com.melnotia.maimai.lottery.fragment.EggBoard.hammers;
import static com.melnotia.maimai.lottery.fragment.EggBoard.latestDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/**
 * The rules the frenzy-egg board rests on (a class of its own: one room a test process).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FrenzyEggRulesTest {

    /**
     * Hammers the balance can't pay (11000) lead to the recharge offer and leave the counts;
     * the prize pool opens from the gifts button. A pool with no gift for the board leaves the
     * board's 20 cells as they were, where the fill loop would otherwise never end (run apart, so
     * a hang fails the case).
     */
    @Test
    public void aShortBalanceOffersARechargeThePoolOpensAndAnEmptyPoolKeepsTheBoard() throws Exception {
        FrenzyEggDialogFragment board = EggBoard.open(5);
        GameScreens.click(board.getView().findViewById(R.id.play1));
        GameScreens.waitFor("the buy offer", () -> latestDialog() != null && AppBoot.shownText(latestDialog(), "Buy hammers") != null);
        GameScreens.clickText(latestDialog(), "Buy hammers");
        GameScreens.waitFor("the recharge offer", () -> AppBoot.shownText(latestDialog(), "Recharge") != null);
        assertEquals("x0", hammers(board));
        assertEquals(5, balance());

        GameScreens.click(board.getView().findViewById(R.id.frenzy_egg_gift));
        GameScreens.waitFor("the prize pool", () -> board.getFragmentManager().findFragmentByTag("LotteryGiftsDialog") != null);
        assertNotNull(board.getFragmentManager().findFragmentByTag("LotteryGiftsDialog").getView());

        Thread fill = new Thread(() -> board.setGiftItems(new ArrayList<>()));
        fill.setDaemon(true);
        fill.start();
        fill.join(5000);
        assertFalse(fill.isAlive());
        assertEquals(20, board.gifts.size());
    }
}
