/*
 * One cumulative recharge entry: amount and alreadyAmount, canDraw and hasDraw flags, configId and
 * its Reward list.
 */
package com.melnotia.maimai.net.model.room;

import java.io.Serializable;
import java.util.List;

public class UserCumulateRechargeDetail implements Serializable {

    public long amount;
    public boolean canDraw;
    public boolean hasDraw;
    public long alreadyAmount;
    public long configId;
    public List<Reward> rewardList;
}
