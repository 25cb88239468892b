package com.melnotia.maimai.net.model.task;

import java.io.Serializable;

/**
 * The award of today's sign-in.
 */
public class TaskSignReward implements Serializable {
    public String url;
    public String name;
    public int awardNum;
}
