/*
 * Serializable record of one day in a daily task: its order, a userStatus code and the TaskAward,
 * plus status constants 1 to 4 (got, done, not get, miss) and a toString that prints all three
 * fields.
 */
package com.melnotia.maimai.net.model.task;

import java.io.Serializable;

/**
 * per day per status
 */

public class TaskDailyItem implements Serializable {
    public static final int USERSTATUS_GOT = 1;
    public static final int USERSTATUS_DONE = 2;
    public static final int USERSTATUS_NOT_GET = 3;
    public static final int USERSTATUS_MISS = 4;

    public int order;
    public int userStatus;
    public TaskAward award;

    @Override
    public String toString() {
        return "TaskDailyItem{" +
                "order=" + order +
                ", userStatus=" + userStatus +
                ", award=" + award +
                '}';
    }
}
