/*
 * Value object set entirely by its one constructor. path and type are read back through getters,
 * and with no setters an event's fields keep their constructed values.
 */
package com.renmelor.dydvrphone.bean;

/**
 * EventBus 消息：path 携带文件名/进度等文本，type 区分消息类型
 */
public class MessageEvent {
    private String path;
    private int type;
    private TickBean tickBean;
    private int tickType;

    public MessageEvent(String path, int type, TickBean tickBean, int tickType) {
        this.path = path;
        this.type = type;
        this.tickBean = tickBean;
        this.tickType = tickType;
    }

    public String getPath() {
        return path;
    }

    public int getType() {
        return type;
    }
}
