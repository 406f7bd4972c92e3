/*
 * Order response for wx payment, nested as info, then responseData, then app_response.
 * info.errorMsg sits beside responseData. Each level is an object that may be null, so callers
 * must check every step of the chain before reading the six values.
 */
package com.dramevio.facecamera.entity;

/**
 * 微信下单：app_response 是调起微信支付的参数
 */
public class Wxplyentity extends Codeentity {
    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean {
        private String errorMsg;
        private ResponseDataBean responseData;

        public String getErrorMsg() {
            return errorMsg;
        }

        public ResponseDataBean getResponseData() {
            return responseData;
        }

        public static class ResponseDataBean {
            private AppResponseBean app_response;

            public AppResponseBean getApp_response() {
                return app_response;
            }

            /**
             * All six values are strings, timestamp included. They are passed on exactly as
             * received; nothing here computes or checks them.
             */
            public static class AppResponseBean {
                private String appid;
                private String partnerid;
                private String prepayid;
                private String noncestr;
                private String timestamp;
                private String sign;

                public String getAppid() {
                    return appid;
                }

                public String getPartnerid() {
                    return partnerid;
                }

                public String getPrepayid() {
                    return prepayid;
                }

                public String getNoncestr() {
                    return noncestr;
                }

                public String getTimestamp() {
                    return timestamp;
                }

                public String getSign() {
                    return sign;
                }
            }
        }
    }
}
