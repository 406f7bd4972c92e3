/*
 * Response whose nested info holds the wx contact string; check info for null before reading it.
 */
package com.dramevio.facecamera.entity;

/**
 * 客服微信
 */
public class Contactentity extends Codeentity {
    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean {
        private String wx;

        public String getWx() {
            return wx;
        }
    }
}
