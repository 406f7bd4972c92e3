/*
 * Order response whose single field, orderString, is what the payment call needs.
 */
package com.dramevio.facecamera.entity;

/**
 * 支付宝下单：orderString 交给 PayTask
 */
public class Alipayentity extends Codeentity {
    private String orderString;

    public String getOrderString() {
        return orderString;
    }
}
