/*
 * Carries one purchasable recharge product as a bean with fourteen private fields, each exposed
 * through a getter and a setter that read or assign it directly with no checks. The class declares
 * no constructor, so values arrive only through the setters or through whatever fills the fields.
 * toString prints every field for logging.
 */
package com.melnotia.maimai.net.model.pay;

import java.io.Serializable;

/**
 * Has no equals or hashCode, so two items with identical fields are still distinct in lists and
 * sets.
 */
public class RechargeProductsItem implements Serializable{
    
    /**
     * Kept as int, while productId and the three time fields are long. Any change of type must be
     * made in the field, its getter and its setter together.
     */
    private int cost;
    
    private long productId;
    
    private int rebate;
    
    private String remark;
    
    private long updateTime;
    
    private int type;
    
    private int platform;
    
    private String productName;
    
    private String productDesc;
    
    /**
     * Kept independent of productId, and no method links or checks the two.
     */
    private String storeProductId;
    
    private int currency;
    
    private long startTime;
    
    private long endTime;
    
    /**
     * A free-form string that this class never parses.
     */
    private String extr;
    
    public int getCost() {
        return this.cost;
    }
    
    public int getCurrency() {
        return this.currency;
    }
    
    public long getEndTime() {
        return this.endTime;
    }
    
    public String getExtr() {
        return this.extr;
    }
    
    public int getPlatform() {
        return this.platform;
    }
    
    public String getProductDesc() {
        return this.productDesc;
    }
    
    public long getProductId() {
        return this.productId;
    }
    
    public String getProductName() {
        return this.productName;
    }
    
    public int getRebate() {
        return this.rebate;
    }
    
    public String getRemark() {
        return this.remark;
    }
    
    public long getStartTime() {
        return this.startTime;
    }
    
    public String getStoreProductId() {
        return this.storeProductId;
    }
    
    public int getType() {
        return this.type;
    }
    
    public long getUpdateTime() {
        return this.updateTime;
    }
    
    /**
     * Setters store the argument as given, so negative costs, null strings or a startTime after
     * endTime are accepted unchanged.
     */
    public void setCost(int cost) {
        this.cost = cost;
    }
    
    public void setCurrency(int currency) {
        this.currency = currency;
    }
    
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
    
    public void setExtr(String extr) {
        this.extr = extr;
    }
    
    public void setPlatform(int platform) {
        this.platform = platform;
    }
    
    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }
    
    public void setProductId(long productId) {
        this.productId = productId;
    }
    
    public void setProductName(String productName) {
        this.productName = productName;
    }
    
    public void setRebate(int rebate) {
        this.rebate = rebate;
    }
    
    public void setRemark(String remark) {
        this.remark = remark;
    }
    
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
    
    public void setStoreProductId(String storeProductId) {
        this.storeProductId = storeProductId;
    }
    
    public void setType(int type) {
        this.type = type;
    }
    
    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
    
    /**
     * Wraps every value in single quotes, numbers included, and prints null strings as null. For
     * example, a cost of 600 appears as cost = '600'.
     */
    @Override
    public String toString() {
        return "RechargeProductsItem{" +
                "cost = '" + cost + '\'' +
                ",productId = '" + productId + '\'' +
                ",rebate = '" + rebate + '\'' +
                ",remark = '" + remark + '\'' +
                ",updateTime = '" + updateTime + '\'' +
                ",type = '" + type + '\'' +
                ",platform = '" + platform + '\'' +
                ",productName = '" + productName + '\'' +
                ",productDesc = '" + productDesc + '\'' +
                ",storeProductId = '" + storeProductId + '\'' +
                ",currency = '" + currency + '\'' +
                ",startTime = '" + startTime + '\'' +
                ",endTime = '" + endTime + '\'' +
                ",extr = '" + extr + '\'' +
                "}";
    }
}
