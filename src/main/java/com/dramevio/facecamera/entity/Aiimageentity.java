/*
 * Response for a making job, nested as info, then status and data, then cdn. Callers should
 * null-check each level, since any nested object that was never set stays null.
 */
package com.dramevio.facecamera.entity;

/**
 * 制作结果：status running / finished / exception，data.cdn 结果图片
 */
public class Aiimageentity extends Codeentity {
    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean {
        private String status;
        private DataBean data;

        public String getStatus() {
            return status;
        }

        public DataBean getData() {
            return data;
        }

        public static class DataBean {
            private String cdn;

            public String getCdn() {
                return cdn;
            }
        }
    }
}
