/*
 * Wraps one TaskDaily in a public, reassignable field set at construction.
 */
package com.melnotia.maimai.holder;

import com.melnotia.maimai.net.model.task.TaskDaily;

public class DailyTaskHolder {
    public TaskDaily task;

    public DailyTaskHolder(TaskDaily task) {
        this.task = task;
    }
}
