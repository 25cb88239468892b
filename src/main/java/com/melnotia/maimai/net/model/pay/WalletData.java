/*
 * Groups a wallet view into one bean: a balance, a minimum recharge, two conversion figures,
 * identity fields and the list of recharge products, with a getter and a setter for each field.
 * toString prints each value. For the product list it concatenates the list itself, so each
 * RechargeProductsItem's own toString appears nested.
 */
package com.melnotia.maimai.net.model.pay;

import java.io.Serializable;
import java.util.List;

public class WalletData implements Serializable{
    
    private long mcoin;
    
    /**
     * An int while mcoin is a long, and neither setter checks one value against the other.
     */
    private int minRechargeAmount;
    
    private boolean actStatus;
    
    /**
     * getRechargeProducts returns this same list object, and setRechargeProducts stores the
     * caller's list, so edits made through either side show up here.
     */
    private List<RechargeProductsItem> rechargeProducts;
    
    private long mmId;
    
    private String nickname;
    
    private String avatar;
    
    /**
     * Both conversion fields are long and are stored as given; no method here divides by them or
     * converts amounts.
     */
    private long costToYuan;//购钻

    private long mcoinToYuan;//mcoin也就是彩钻比例

    public String getAvatar() {
        return this.avatar;
    }
    
    public long getCostToYuan() {
        return this.costToYuan;
    }
    
    public long getMcoin() {
        return this.mcoin;
    }

    public long getMcoinToYuan() {
        return this.mcoinToYuan;
    }

    public int getMinRechargeAmount() {
        return this.minRechargeAmount;
    }
    
    public long getMmId() {
        return this.mmId;
    }
    
    public String getNickname() {
        return this.nickname;
    }
    
    public List<RechargeProductsItem> getRechargeProducts() {
        return this.rechargeProducts;
    }
    
    public boolean isActStatus() {
        return this.actStatus;
    }
    
    public void setActStatus(boolean actStatus) {
        this.actStatus = actStatus;
    }
    
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
    
    public void setCostToYuan(long costToYuan) {
        this.costToYuan = costToYuan;
    }
    
    public void setMcoin(long mcoin) {
        this.mcoin = mcoin;
    }

    public void setMcoinToYuan(long mcoinToYuan) {
        this.mcoinToYuan = mcoinToYuan;
    }

    public void setMinRechargeAmount(int minRechargeAmount) {
        this.minRechargeAmount = minRechargeAmount;
    }
    
    public void setMmId(long mmId) {
        this.mmId = mmId;
    }
    
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
    
    public void setRechargeProducts(List<RechargeProductsItem> rechargeProducts) {
        this.rechargeProducts = rechargeProducts;
    }
    
    /**
     * Labels itself Data rather than WalletData, and a null product list prints as 'null'.
     */
    @Override
    public String toString() {
        return "Data{" +
                "mcoin = '" + mcoin + '\'' +
                ",minRechargeAmount = '" + minRechargeAmount + '\'' +
                ",actStatus = '" + actStatus + '\'' +
                ",rechargeProducts = '" + rechargeProducts + '\'' +
                ",mmId = '" + mmId + '\'' +
                ",nickname = '" + nickname + '\'' +
                ",avatar = '" + avatar + '\'' +
                ",costToYuan = '" + costToYuan + '\'' +
                ",mcoinToYuan = '" + mcoinToYuan + '\'' +
                "}";
    }
}
