/*
 * Single reward entry listed in UserCumulateRechargeDetail.rewardList, held as public Serializable
 * fields with no logic.
 */
package com.melnotia.maimai.net.model.room;

import java.io.Serializable;

public class Reward  implements Serializable {

    public String desc;
    public String img;
    public long rewardId;
    public String rewardName;
    public int rewardType;
    public int amount;
    public int num;
    public String unit;
    public String rewardTypeName;
}
