package com.melnotia.maimai.net.model.task;

import java.io.Serializable;
import java.util.List;

/**
 * The sign-in week (/wallet/task/signDetail): its days and today's order.
 */
public class TaskDaily implements Serializable {
    public List<TaskDailyItem> signList;
    public int currentOrder;
}
