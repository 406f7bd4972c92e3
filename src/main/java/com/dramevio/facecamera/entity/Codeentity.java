/*
 * Base that the response entities extend, giving each one a code and a msg.
 */
package com.dramevio.facecamera.entity;

/**
 * 通用返回：code 1 成功，msg 服务器提示
 */
public class Codeentity {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
