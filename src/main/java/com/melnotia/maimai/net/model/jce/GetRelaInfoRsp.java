/*
 * Response with a result code and a user's new-fan, fan, like, block and follow counts.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class GetRelaInfoRsp implements Serializable {
    public int eCode;
    public int iNewFanNum;// 新增的粉丝数
    public int iFansNum;// 粉丝数
    public int iFriendNum;// 喜欢
    public int iBanNum;// 拉黑数
    public int iAttentionNum;
}
