/*
 * Pairs a requirement id with its text. equals and hashCode use only requireId, so two entries
 * with the same id but different text count as one.
 */
package com.melnotia.maimai.net.model.live;

import java.io.Serializable;

/*
* 活动要求
*/
public class ActivityRequire implements Serializable {

   /**
    * 活动要求id
    */
   public int requireId;

   /**
    * 活动要求
    */
   public String require;

   @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || ActivityRequire.class != o.getClass()) return false;
        ActivityRequire that = (ActivityRequire) o;
        return requireId == that.requireId;
    }

    @Override
    public int hashCode() {
        return requireId;
    }
}
