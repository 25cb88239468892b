/*
 * Public-field holder for balances, yesterday's three brokerage totals, two flags and a url. It
 * has no methods and is not Serializable.
 */
package com.melnotia.maimai.net.model.pay;

public class WalletIncome {

    //彩钻余额
    public long mCoinBalance;

    //紫晶余额
    public long amethystBalance;

    //昨日房间抽佣
    public long yesterdayRoomBrokerage;

    //昨日礼物抽佣
    public long yesterdayGiftBrokerage;

    //昨日私聊抽佣
    public long yesterdayChatBrokerage;

    public boolean open;

    //可否提现
    public boolean canDraw;

    //链接
    public String url;
}
