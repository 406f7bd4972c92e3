/*
 * Response listing one category's images; HomeimageAdapter loads each url and shows each title,
 * row by row.
 */
package com.dramevio.facecamera.entity;

import java.util.List;

/**
 * 分类下的图片
 */
public class Posterentity extends Codeentity {
    private List<InfoBean> info;

    public List<InfoBean> getInfo() {
        return info;
    }

    public static class InfoBean {
        private String url;
        private String title;

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }
    }
}
