/*
 * Response to submitting a job. info.openUid identifies the job, and delayTime is a wait in
 * seconds. delayTime reads as 0 when it was never set, because it is an int.
 */
package com.dramevio.facecamera.entity;

/**
 * 提交制作：openUid，或需等待的 delayTime（秒）
 */
public class Imageidentity extends Codeentity {
    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean {
        private String openUid;
        private int delayTime;

        public String getOpenUid() {
            return openUid;
        }

        public int getDelayTime() {
            return delayTime;
        }
    }
}
