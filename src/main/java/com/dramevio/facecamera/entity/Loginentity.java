/*
 * Login response whose info holds the user token and the registration time. Both are plain
 * strings; registertime is never parsed here.
 */
package com.dramevio.facecamera.entity;

/**
 * 登录：用户 token 和注册时间
 */
public class Loginentity extends Codeentity {
    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean {
        private String userToken;
        private String registertime;

        public String getUserToken() {
            return userToken;
        }

        public String getRegistertime() {
            return registertime;
        }
    }
}
