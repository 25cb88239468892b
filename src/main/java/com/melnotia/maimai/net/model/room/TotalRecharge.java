/*
 * Cumulative recharge total with its list of per-level details, all public fields.
 */
package com.melnotia.maimai.net.model.room;

import java.io.Serializable;
import java.util.List;

public class TotalRecharge implements Serializable {

    // 累计充值的金额
    public long cumulateAmount;
    public List<UserCumulateRechargeDetail> list;
}
