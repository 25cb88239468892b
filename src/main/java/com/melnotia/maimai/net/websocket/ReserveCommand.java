/*
 * Maps each reserved websocket command to its integer code, and commandOf turns an incoming int
 * back into a constant; the codes are sparse, with no constant using 5 to 9 or 15.
 */
package com.melnotia.maimai.net.websocket;

/**
 * 保存服务端命令枚举
 *
 */
public enum ReserveCommand {

    DISCARD(0x00) {},//丢弃

    NOTIFY(0x01) {},//服务通知

    FORCE_LOGOUT(0x02) {},//通知用户下线

    CHAT_NOTIFY(3) {},//聊天消息通知

    CHAT_NOTIFY_ACK(4) {}, //聊天消息通知ack

    PING(0x0A) {},//本地发起ping.

    PONG(0x0B) {}, //服务端返回pong

    SUBSCRIBE(12) {},//订阅

    SUBSCRIBE_ACK(13) {},//订阅响应

    UNSUBSCRIBE(14) {},//取消订阅;用于解除自己订阅的指定监听;

    NOTIFY_ACK(16) {}, //通知响应

    SINGLE_CHAT_POLLING(17) {}, //单聊轮询

    SINGLE_CHAT_POLLING_ACK(18);  //单聊轮询回复

    /**
     * 根据command获取response枚举
     */
    public static ReserveCommand commandOf(int command) {
        // Scans every constant in declaration order; an unknown code such as 15 throws
        // UnsupportedOperationException instead of returning null, so callers must be ready for
        // it.
        ReserveCommand commands[] = values();
        for (ReserveCommand resCommand : commands) {
            if (resCommand.getCommand() == command) {
                return resCommand;
            }
        }
        throw new UnsupportedOperationException("不支持当前命令!");
    }

    private int command;

    ReserveCommand(int command) {
        this.command = command;
    }

    public int getCommand() {
        return command;
    }
}
