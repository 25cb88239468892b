package com.melnotia.maimai.lottery;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.melnotia.maimai.lottery.router.LotteryRouter;

/**
 * The frenzy-egg lottery on the component bus ("LotteryComponent"): LotteryInit remembers the room
 * activity, LotteryToggle opens or closes the board in it, LotteryClose closes the board and
 * LotteryClear also forgets the activity.
 */
public class LotteryComponent implements IComponent {

    @Override
    public String getName() {
        return "LotteryComponent";
    }

    @Override
    public boolean onCall(CC cc) {
        Context context = cc.getContext();
        FragmentActivity activity = context instanceof FragmentActivity ? (FragmentActivity) context : null;
        switch (cc.getActionName()) {
            case "LotteryInit":
                LotteryRouter.getInstance().init(activity);
                break;
            case "LotteryToggle":
                LotteryRouter.getInstance().toggle(activity);
                break;
            case "LotteryClose":
                LotteryRouter.getInstance().dismissDialog();
                break;
            case "LotteryClear":
                LotteryRouter.getInstance().clear();
                break;
            default:
                CC.sendCCResult(cc.getCallId(), CCResult.errorUnsupportedActionName());
                return false;
        }
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        return false;
    }
}
