/*
 * User profile response whose info holds identity and contact fields as strings. dueTime is kept
 * as an unparsed string.
 */
package com.dramevio.facecamera.entity;

/**
 * 用户信息
 */
public class UserInfoentity extends Codeentity {
    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean {
        private String id;
        private String nickname;
        private String headTmg;
        private String testing;
        private String account;
        private String phone;
        /**
         * An int, so a missing value reads as 0 rather than null, unlike the String fields around
         * it.
         */
        private int vtype;
        private String dueTime;

        public String getId() {
            return id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getHeadTmg() {
            return headTmg;
        }

        public String getTesting() {
            return testing;
        }

        public String getAccount() {
            return account;
        }

        public String getPhone() {
            return phone;
        }

        public int getVtype() {
            return vtype;
        }

        public String getDueTime() {
            return dueTime;
        }
    }
}
