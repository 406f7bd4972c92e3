/*
 * Response listing categories; each term is passed to PosterFragment.newInstance to build that
 * category's page.
 */
package com.dramevio.facecamera.entity;

import java.util.List;

/**
 * 首页分类
 */
public class Postertypeentity extends Codeentity {
    private List<InfoBean> info;

    public List<InfoBean> getInfo() {
        return info;
    }

    public static class InfoBean {
        private String term;

        public String getTerm() {
            return term;
        }
    }
}
