/*
 * Immutable message: the string given to the constructor is returned unchanged by getMsg.
 */
package com.dramevio.facecamera.entity;

/**
 * EventBus 消息
 */
public class FirstEvent {
    private String mMsg;

    public FirstEvent(String msg) {
        mMsg = msg;
    }

    public String getMsg() {
        return mMsg;
    }
}
