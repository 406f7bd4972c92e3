/*
 * Response listing saved works. Each record's openUid is also the SharedUtil key under which
 * MyimageAdapter looks up that work's image link.
 */
package com.dramevio.facecamera.entity;

import java.util.List;

/**
 * 我的作品记录
 */
public class Myimageentity extends Codeentity {
    private List<InfoBean> info;

    public List<InfoBean> getInfo() {
        return info;
    }

    public static class InfoBean {
        private String openUid;
        private String title;

        public String getOpenUid() {
            return openUid;
        }

        public String getTitle() {
            return title;
        }
    }
}
