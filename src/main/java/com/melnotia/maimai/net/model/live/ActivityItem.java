/*
 * Describes one activity as public fields, with short constants for who published it and for its
 * status. Two items are equal, and hash the same, whenever their activityId matches, whatever the
 * other fields hold, so sets and list lookups treat an updated copy as the same activity.
 */
package com.melnotia.maimai.net.model.live;

import java.io.Serializable;
import java.util.List;

/*
* 活动
*/
public class ActivityItem implements Serializable {

    public final static short TYPE_USER = 1; //用户发布
    public final static short TYPE_OFFICIAL = 2; //平台发布

    public final static short STATUS_NORMAL = 1; // 正常
    public final static short STATUS_USER_CANCEL = 2; //主播取消
    public final static short STATUS_OFFICIAL_CANCEL = 3; //平台下架


    /**
     * 活动id
     */
    public long activityId;
    /**
     * 创建时间
     */
    public long createTime;
    /**
     * 发布者信息
     */
    public ActivityUser user;
    /**
     * 话题
     */
    public String topic;

    public String description;
    /**
     * 活动开始时间 秒
     */
    public long startTime;

    /**
     * 活动要求列表
     */
    public List<ActivityRequire> requireList;
    /**
     * 活动类型 1用户发布 2平台发布
     */
    public short activityType;

    /**
     * 房间Id
     */
    public long roomId;

    /**
     * 活动图片
     */
    public String activityImgUrl;

    /**
     * 活动状态 1 正常 2主播取消 3下架
     */
    public short status;
    /**
     * 链接
     */
    public String jumpUrl;

    public int totalJoin;

    public boolean joined;

    public boolean started;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact classes, so a subclass instance never equals an ActivityItem.
        if (o == null || ActivityItem.class != o.getClass()) return false;
        ActivityItem that = (ActivityItem) o;
        return activityId == that.activityId;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits: for activityId 0x100000005, XOR with 0x1 gives
        // 0x100000004, whose low int is 4.
        return (int) (activityId ^ (activityId >>> 32));
    }
}
