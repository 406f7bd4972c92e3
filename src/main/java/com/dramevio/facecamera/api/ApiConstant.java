package com.dramevio.facecamera.api;

/**
 * <p>描述：服务器接口地址</p>
 */
public class ApiConstant {
    /**
     * 服务器正式地址
     * 基本域名
     * */
    public static final String BASE_SERVER_URL = "https://api.facecamera.example/";
}
