package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;
import java.util.List;

/**
 * Notify 120007: host task progress in the room.
 */
public class HostTaskNotify implements Serializable {
    public List<HostTask> hostTasks;
}
