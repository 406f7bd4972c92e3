/*
 * Declares the server endpoints as Retrofit methods returning RxJava 1 Observables; nothing is
 * sent until one is subscribed. Most are form-encoded POSTs whose slash-led paths resolve from the
 * root of the base URL; a few use absolute URLs on other hosts or a caller-supplied @Url. String
 * results come raw through the scalars converter ApiRetrofit registers before Gson; other types
 * are parsed by Gson. Several methods share a path and differ only in fields and result type, as
 * with the getHomeImgs overloads, quickLogin and quickLogins, and the addHuihua2 variants.
 */
package com.dramevio.facecamera.api;

import com.dramevio.facecamera.entity.AbStatusVestentity;
import com.dramevio.facecamera.entity.Aiimageentity;
import com.dramevio.facecamera.entity.Alipayentity;
import com.dramevio.facecamera.entity.Codeentity;
import com.dramevio.facecamera.entity.Contactentity;
import com.dramevio.facecamera.entity.Imagebastentity;
import com.dramevio.facecamera.entity.Imageidentity;
import com.dramevio.facecamera.entity.Loginentity;
import com.dramevio.facecamera.entity.MemberPricessBean;
import com.dramevio.facecamera.entity.Myimageentity;
import com.dramevio.facecamera.entity.Posterentity;
import com.dramevio.facecamera.entity.Postertypeentity;
import com.dramevio.facecamera.entity.Textstrentity;
import com.dramevio.facecamera.entity.Uidentity;
import com.dramevio.facecamera.entity.UserInfoentity;
import com.dramevio.facecamera.entity.Versionentity;
import com.dramevio.facecamera.entity.Wxplyentity;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;

/**
 * <p>描述：接口地址</p>
 * ApiService接口地址<br/>
 */
public interface ApiService {
    //用户登录
    @FormUrlEncoded
    @POST("/Publicapi/User/codeRegister")
    Observable<Loginentity> login(@Field("phone")String phone,@Field("codeNum")String codeNum,
                                  @Field("appStore")String appStore,@Field("facilityNum")String facilityNum,
                                  @Field("joinType")String joinType,@Field("operatingSystem")String operatingSystem,
                                  @Field("networkingWay")String networkingWay,@Field("resolutionRatio")String resolutionRatio,
                                  @Field("appversionNum")String appversionNum,@Field("laiyuan")String laiyuan,
                                  @Field("facilityName")String facilityName,@Field("downloadSource")String downloadSource,
                                  @Field("OAID")String OAID,
                                  @Field("serial") String serial,
                                  @Field("jiaMi")String jiaMi
    );

    //用户登录
    @FormUrlEncoded
    @POST("/Publicapi/User/quickLogin")
    Observable<Loginentity> quickLogin(@Field("access_token")String access_token,@Field("appStore")String appStore,
                                  @Field("facilityNum")String facilityNum,
                                  @Field("joinType")String joinType,@Field("operatingSystem")String operatingSystem,
                                  @Field("networkingWay")String networkingWay,@Field("resolutionRatio")String resolutionRatio,
                                  @Field("appversionNum")String appversionNum,@Field("laiyuan")String laiyuan,
                                  @Field("facilityName")String facilityName,@Field("downloadSource")String downloadSource,
                                  @Field("OAID")String OAID,
                                  @Field("serial") String serial

    );

    //用户登录
    @FormUrlEncoded
    @POST("/Publicapi/User/quickLogin")
    Observable<String> quickLogins(@Field("access_token")String access_token,@Field("appStore")String appStore,
                                   @Field("facilityNum")String facilityNum,
                                   @Field("joinType")String joinType,@Field("operatingSystem")String operatingSystem,
                                   @Field("networkingWay")String networkingWay,@Field("resolutionRatio")String resolutionRatio,
                                   @Field("appversionNum")String appversionNum,@Field("laiyuan")String laiyuan,
                                   @Field("facilityName")String facilityName,@Field("downloadSource")String downloadSource,
                                   @Field("OAID")String OAID,
                                   @Field("serial")String serial,
                                   @Field("type")String type


    );

    //获取验证码
    @FormUrlEncoded
    @POST("/Publicapi/User/sendCode")
    Observable<Codeentity> getcode(@Field("joinType")String joinType,@Field("phone")String phone,
                                   @Field("jiaMi")String jiaMi);
    //更改用户基本信息
    @FormUrlEncoded
    @POST("/Newtool/User/editUserName")
    Observable<Codeentity> editUserName(@Field("userToken")String userToken, @Field("nickname")String nickname, @Field("headTmg")String headTmg);

    //获取出图信息
    @FormUrlEncoded
    @POST("/Apis/Aihuihua/getAiTerms")
    Observable<Postertypeentity> getAiTerms(@Field("joinType")String joinType);
    //获取出图信息
    @FormUrlEncoded
    @POST("/Apis/Aihuihua/getAiTerms")
    Observable<String> getAiTermsm (@Field("joinType")String joinType);

    //获取首页图片信息
    @FormUrlEncoded
    @POST("/Apis/Aihuihua/getHomeImgs")
    Observable<String> getHomeImgs(@Field("joinType") String joinType,@Field("term") String term);

    //获取我的image图片信息
    @FormUrlEncoded
    @POST("/Apis/Aihuihua/getHomeImgs")
    Observable<Posterentity> getHomeImgs(@Field("joinType") String joinType,@Field("term") String term,@Field("title") String title);

    //获取首页图片信息
    @FormUrlEncoded
    @POST("/Apis/Aihuihua/getHomeImgs")
    Observable<String> getHomeImgss(@Field("joinType") String joinType,@Field("term") String term );

    //获取请求记录
    @FormUrlEncoded
    @POST("/Apis/Aihuihua/getImgLog")
    Observable<Myimageentity> getImgLog(@Field("userToken") String userToken,@Field("type") String type);

    //获取提示词
    @FormUrlEncoded
    @POST("/Apis/Aihuihua/getPrompt")
    Observable<Textstrentity> getPrompt(@Field("userToken")String userToken,@Field("apiType")String apiType, @Field("text")String text,@Field("version") String version);

    //生成图片
    @FormUrlEncoded
    @POST("/Apis/Aihuihua/addHuihua")
    Observable<Imageidentity> getimagewx(@Field("userToken")String userToken, @Field("text")String text,@Field("style") String style,@Field("version") String version);

    //提交用户操作记录
    @FormUrlEncoded
    @POST("/Apis/Aihuihua/addUserHandleLog")
    Observable<Codeentity> addUserHandleLog(@Field("userToken")String userToken, @Field("content")String content,@Field("imgUrl") String imgUrl);

    //获取用户风格套餐
    @FormUrlEncoded
    @POST("/Apis/Aihuihua/getUserMteaInfo")
    Observable<String> getUserInfos(@Field("userToken")String userToken);

    //获取出图信息
    @FormUrlEncoded
    @POST("/Apis/Aihuihua/addHuihua2")
    Observable<Imageidentity> getimagewx2(@Field("userToken")String userToken, @Field("apiType")String apiType, @Field("text")String text,@Field("w") String w, @Field("h")String h, @Field("is_anime")String is_anime, @Field("version")String version);

    //获取出图信息
    @POST("/Apis/Aihuihua/addHuihua2")
    Observable<Imageidentity> getimagewx2(@Body RequestBody body);

    //获取出图信息
    @FormUrlEncoded
    @POST("/Apis/Aihuihua/addHuihua2")
    Observable<Imageidentity> getimagewx2ecy(@Field("userToken")String userToken, @Field("apiType")String apiType, @Field("imgUrl")String imgUrl, @Field("style") String style, @Field("version")String version);

    //获取人脸转2d
    @FormUrlEncoded
    @POST("/Apis/Aihuihua/addHuihua2")
    Observable<Imageidentity> getimagewx2imageh(@Field("userToken")String userToken, @Field("apiType")String apiType, @Field("imgUrl") String imgUrl, @Field("is_anime") String is_anime, @Field("version")String version);

    //获取图生图，以图生图
    @FormUrlEncoded
    @POST("/Apis/Aihuihua/addHuihua2")
    Observable<Imageidentity> getimagewx2image(@Field("userToken")String userToken, @Field("apiType")String apiType,@Field("text") String text, @Field("imgUrl")String imgUrl,@Field("fidelity") String fidelity, @Field("version")String version);

    //获取绘画结果
    @FormUrlEncoded
    @POST("/Apis/Aihuihua/getAihuihuaResult")
    Observable<Aiimageentity> getimagesm(@Field("userToken")String userToken, @Field("openUid") String openUid);

    /**
     * The whole target comes from the caller: an absolute URL replaces the base URL, and a
     * relative one such as "a/b" is resolved against it. jiaMi and parm go as form fields, and
     * Retrofit leaves out a field whose value is null. The reply is returned as raw text. Because
     * the call uses the shared client, ApiRetrofit's caching and logging interceptors and its
     * proxy or VPN certificate check apply to whatever host the caller names.
     */
    @FormUrlEncoded
    @POST
    Observable<String> getparm(@Url String url, @Field("jiaMi")String jiaMi, @Field("parm")String parm);

    //获取openUid
    @FormUrlEncoded
    @POST("/Publicapi/User/getUid")
    Observable<Uidentity> getUid(@Field("userToken")String userToken, @Field("joinType")String joinType, @Field("phone")String phone);

    //提交用户建议
    @FormUrlEncoded
    @POST("/Newtool/User/addSuggestions")
    Observable<Codeentity> addSuggestions(@Field("userToken") String userToken, @Field("content") String content, @Field("resourceUrl1") String url);

    //用户开屏日志
    @FormUrlEncoded
    @POST("/Publicapi/User/addOpenAppLog")
    Observable<String> addOpenAPP(@Field("userID")String userID,@Field("appStore")String appStore,
                                  @Field("status")String status,@Field("sourceName")String sourceName,
                                  @Field("source")String source,@Field("version")String version,
                                  @Field("ip")String ip,@Field("model")String model,
                                  @Field("equipmentNo")String equipmentNo,@Field("operatingSystem")String operatingSystem,
                                  @Field("networkingWay")String networkingWay,@Field("resolutionRatio")String resolutionRatio,
                                  @Field("OAID")String OAID,@Field("serial")String serial
    );

    //添加用户试用
    @FormUrlEncoded
    @POST("/Publicapi/User/addUserShiyong")
    Observable<Codeentity> maketryOuts(@Field("userToken")String userToken);
    //查询会员价格
    @FormUrlEncoded
    @POST("/Publicapi/Goods/getGoosInfo")
    Observable<MemberPricessBean> getPrices(@Field("joinType")String joinType, @Field("appStore")String appStore, @Field("userToken")String userToken);

    //获取客服wx
    @FormUrlEncoded
    @POST("/Weituyun/Salewxcode/getkefuWx")
    Observable<Contactentity> getCode(@Field("joinType")String joinType);

    //获取版本信息
    @FormUrlEncoded
    @POST("/Weituyun/Softwarenew/getSoftware")
    Observable<Versionentity> getversion(@Field("joinType")String joinType);

    //更新版本信息
    @FormUrlEncoded
    @POST("/Weituyun/Softwarenew/updateVersion")
    Observable<String> setversion(@Field("versionNumber")String versionNumber,@Field("updateContent")String updateContent,@Field("joinType")String joinType);

    //artofield获取i2i的imageurl
    @POST("https://open.nolibox.com/prod-open-aigc/engine/push")
    Observable<String> getimage(@Header("Authorization") String Authorization, @Body RequestBody ImageToImageBean);

    /**
     * The absolute URL names a different host, so the base URL plays no part in this call.
     * access_token goes in the query string while url is sent as a form field, and the reply stays
     * unparsed as a String. The request still runs through ApiRetrofit's client, so it is logged,
     * its response headers are rewritten by the cache interceptor, and its handshake fails while
     * the proxy or VPN check returns true.
     */
    @FormUrlEncoded
    @POST("https://aip.baidubce.com/rest/2.0/image-process/v1/selfie_anime")
    Observable<String> getImageinfo(@Query("access_token")String access_token, @Field("url")String ai);

    /**
     * Same endpoint and query token as getImageinfo, but the form field is named image instead of
     * url, and the reply is parsed by Gson into Imagebastentity rather than returned as text. A
     * JSON member with no matching field is ignored by Gson, and a member that is absent leaves
     * the matching field at its Java default.
     */
    @FormUrlEncoded
    @POST("https://aip.baidubce.com/rest/2.0/image-process/v1/selfie_anime")
    Observable<Imagebastentity> getImageinfos(@Query("access_token")String access_token, @Field("image")String ai);


    @GET
    Observable<String> getAccessToken(@Url String url, @Query("grant_type") String grant_type, @Query("client_id") String client_id, @Query("client_secret") String client_secret);


    @FormUrlEncoded
    @POST("/Dailytool/Vestbag/abStatusVest")
    Observable<AbStatusVestentity> abStatusVest(@Field("joinType")String joinType, @Field("version")String version, @Field("downloadSource")String downloadSource);

    //获取用户信息
    @FormUrlEncoded
    @POST("/Newtool/Wtypro/obtainUserInfo")
    Observable<UserInfoentity> getUserInfo(@Field("userToken")String userToken, @Field("joinType")String joinType);

    @FormUrlEncoded
    @POST("/Newtool/Positioning/dingweiCancellation")
    Observable<Codeentity> dingweiCancellation(@Field("userToken")String userToken);

    //阿里支付宝会员充值
    @POST("/Publicapi/Payzfb/createOrder")
    Observable<Alipayentity> alipay(@Body RequestBody  v);
    //微信支付会员充值
    @POST("/Publicapi/Paywx/createOrder")
    Observable<Wxplyentity> addPreTradingRecord(@Body RequestBody  v);
}
