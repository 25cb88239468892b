package com.melnotia.maimai.net.model.systemmsg;

import java.util.List;

/**
 * A page of system messages (/user/system/msg/getUserMsg).
 */
public class SystemMsg {
    private List<SystemMsgItem> list;

    public List<SystemMsgItem> getList() {
        return list;
    }
}
