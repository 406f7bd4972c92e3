package com.dramevio.facecamera.api;

/**
 * <p>描述：服务器接口地址</p>
 */
public class ApiConstant {
    /**
     * 服务器正式地址（设置 facecamera.api.url 时用该地址，如本机服务器替身）
     * 基本域名
     * */
    public static final String BASE_SERVER_URL = System.getProperty("facecamera.api.url", "https://api.facecamera.example/");
}
