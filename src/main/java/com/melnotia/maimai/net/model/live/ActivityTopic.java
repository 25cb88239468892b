/*
 * Pairs a topic id with its name. Equality and the hash use only topicId, and the int itself
 * serves as the hash code.
 */
package com.melnotia.maimai.net.model.live;

import java.io.Serializable;

/*
* 活动话题
*/
public class ActivityTopic implements Serializable {

    /**
     * 话题Id
     */
    public int topicId;

    /**
     * 话题名称
     */
    public String topic;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || ActivityTopic.class != o.getClass()) return false;
        ActivityTopic that = (ActivityTopic) o;
        return topicId == that.topicId;
    }

    @Override
    public int hashCode() {
        return topicId;
    }
}
