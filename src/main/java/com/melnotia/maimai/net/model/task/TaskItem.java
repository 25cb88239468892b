package com.melnotia.maimai.net.model.task;

import java.io.Serializable;

/**
 * A daily or growth task; userStatus 2 means the award can be taken, 1 taken.
 */
public class TaskItem implements Serializable {
    public long id;
    public String content;
    public String icon;
    public String uri;
    public int userStatus;
    public TaskAward award;
}
