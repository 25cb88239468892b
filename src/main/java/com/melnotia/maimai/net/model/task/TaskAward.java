package com.melnotia.maimai.net.model.task;

import java.io.Serializable;

/**
 * The award of a task or a sign-in day.
 */
public class TaskAward implements Serializable {
    public int awardType;
    public String name;
    public String url;
    public int awardNum;
    public String smallUrl;
}
