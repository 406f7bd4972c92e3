/*
 * Builds one OkHttp client and one Retrofit instance and hands out the ApiService proxy made from
 * them. The instance initializer wraps the inner trust manager in an SSL socket factory. It adds
 * the cache interceptor at both application and network level, plus the logging interceptor, then
 * binds Retrofit to ApiConstant.BASE_SERVER_URL with scalar and Gson converters and an RxJava call
 * adapter. getInstance creates the single instance lazily. Each server certificate chain is
 * checked against the system trust store and then rejected whenever the proxy or VPN check returns
 * true.
 */
package com.dramevio.facecamera.api;

import android.util.Log;

import com.google.gson.GsonBuilder;
import com.dramevio.facecamera.AppContext;
import com.dramevio.facecamera.utils.NetWorkUtils;
import com.dramevio.facecamera.view.main.activity.WelcomeActivity;

import java.io.IOException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.CacheControl;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * <p>描述：ApiRetrofit（统一管理ApiService接口方法，封装 okHttp3,retrofit2,rxjava等）</p>
 * 创建 ApiRetrofit 单例<br/>
 * 创建 ApiService 实例<br/>
 * 封装 okHttp3,retrofit2,rxjava <br/>
 * 封装 缓存拦截器、日志拦截器<br/>
 * 封装 okHttp3 超时
 */
public class ApiRetrofit {

    /**
     * Written once under the lock in getInstance; volatile so a thread on the unlocked fast path
     * sees a fully constructed instance.
     */
    private static volatile ApiRetrofit mApiRetrofit;
    private ApiService mApiService;
    private OkHttpClient mClient;
    private String TAG = "ApiRetrofit";


    /**
     * 缓存拦截器
     */
    private Interceptor mCacheInterceptor = chain -> {
        /**
         *  maxAge 设置最大失效时间
         *  maxStale 设置过期后仍可使用缓存的最长时间
         */
        CacheControl.Builder cacheBuilder = new CacheControl.Builder();
        // maxAge 0 means a cached copy never counts as fresh, while maxStale of 365 days still
        // accepts a stale one; this control is attached to the request only when no network is
        // reported.
        cacheBuilder.maxAge(0, TimeUnit.SECONDS);
        cacheBuilder.maxStale(365, TimeUnit.DAYS);
        CacheControl cacheControl = cacheBuilder.build();

        Request request = chain.request();
        if (!NetWorkUtils.isNetworkAvailable(AppContext.getContext())) {
            request = request.newBuilder()
                    .cacheControl(cacheControl)
                    .build();
        }
        Response originalResponse = chain.proceed(request);
        // Availability is queried again after the call, so the request and response branches can
        // disagree if connectivity changes mid-request.
        if (NetWorkUtils.isNetworkAvailable(AppContext.getContext())) {
            int maxAge = 0;
            // 有网络时, 不缓存, 最大保存时长为0
            return originalResponse.newBuilder()
                    .removeHeader("Pragma")
                    .header("Cache-Control", "public ," + "max-age=" + maxAge)
                    .build();
        } else {
            // 无网络时，设置超时为4周
            int maxStale = 60 * 60 * 24 * 28;
            // 60 * 60 * 24 * 28 gives 2,419,200 seconds.
            return originalResponse.newBuilder()
                    .removeHeader("Pragma")
                    .header("Cache-Control", "public, only-if-cached, max-stale=" + maxStale)
                    .build();
        }
    };

    /**
     * 日志拦截器
     */
    private Interceptor mLogInterceptor = chain -> {
        Request request = chain.request();
        HttpUrl httpUrl = request.url();
        Log.d(TAG, "| url:" + httpUrl.toString());
        //请求的时间
        long startTime = System.currentTimeMillis();
        //发送请求获取响应
        Response response = chain.proceed(chain.request());
        // proceed returns once headers arrive, so the logged duration leaves out reading the body.
        long endTime = System.currentTimeMillis();
        MediaType mediaType = response.body().contentType();
        // string() consumes and closes the body, which is why the response is rebuilt below from
        // the saved text and media type; returning the original would hand callers an already-read
        // body.
        String content = response.body().string();

        Log.d(TAG, "----------Request Start----------------");
        Log.d(TAG, "| 请求头:"+request.headers().toString());
        //请求体
        if ("POST".equals(request.method())) {
            String requestBody = bodyToString(request);
            try {
                // Form bodies become readable, e.g. "name=a%20b+c" is logged as "name=a b c"; a
                // malformed percent sequence throws and the undecoded text is logged instead.
                requestBody = URLDecoder.decode(requestBody, "UTF-8");
            } catch (IllegalArgumentException e) {
                // 非表单编码的请求体（如含 "50%" 的 JSON）按原文记录
            }
            Log.d(TAG, "| 请求体:" + requestBody);
        }
        Log.d(TAG, "| 响应头:" + response.headers().toString());
        Log.d(TAG, "| 响应体:" + content);
        Log.d(TAG, "----------Request End:" + (endTime - startTime) + "毫秒----------");
        //重新构造响应（响应体已被读取）
        return response.newBuilder()
                .body(ResponseBody.create(mediaType, content))
                .build();
    };

    /**
     * Writes the request body into an okio Buffer and reads it back as UTF-8; an IOException
     * yields the literal text "error" rather than failing the call.
     */
    private static String bodyToString(final Request request){
        try {
            final Request copy = request.newBuilder().build();
            final Buffer buffer = new Buffer();
            copy.body().writeTo(buffer);
            return buffer.readUtf8();
        } catch (final IOException e) {
            return "error";
        }
    }


    /**
     * Retrofit 实例
     */
    private final Retrofit mRetrofit;

    {
        // An instance initializer in a class with no declared constructor cannot throw these
        // checked exceptions, so they are rethrown unchecked and the first getInstance call fails.
        SSLSocketFactory sslSocketFactory;
        try {
            sslSocketFactory = getSSLSocketFactory();
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            throw new IllegalStateException(e);
        }
        // Among application interceptors the cache interceptor runs before the logging one, so the
        // log shows the request after any offline rewrite; as a network interceptor it also
        // rewrites the server's own response headers. Scalars is registered before Gson, so String
        // results get the raw body and other types go to Gson.
        mClient = new OkHttpClient.Builder()
                // 证书校验：系统证书 + 代理/VPN 检测
                .sslSocketFactory(sslSocketFactory, new MyX509TrustManager())
                // 缓存拦截器
                .addInterceptor(mCacheInterceptor)
                .addNetworkInterceptor(mCacheInterceptor)
                // 日志拦截器
                .addInterceptor(mLogInterceptor)
                // 连接超时时间
                .connectTimeout(20, TimeUnit.SECONDS)
                // 读取网络数据超时时间
                .readTimeout(20, TimeUnit.SECONDS)
                 .build();
        // 添加相应转换器和服务器域名
        mRetrofit = new Retrofit.Builder()
                .baseUrl(ApiConstant.BASE_SERVER_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().create()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(mClient)
                .build();
        // 创建 ApiService
        mApiService = mRetrofit.create(ApiService.class);
    }

    /**
     * 创建 ApiRetrofit
     */
    public static ApiRetrofit getInstance() {
        // The unlocked test skips synchronization once the instance exists; the second test inside
        // the lock stops two threads that both saw null from building two clients.
        if (mApiRetrofit == null) {
            synchronized (Object.class) {
                if (mApiRetrofit == null) {
                    mApiRetrofit = new ApiRetrofit();
                }
            }
        }
        return mApiRetrofit;
    }

    /**
     * ApiService
     */
    public ApiService getApiService() {
        return mApiService;
    }

    /**
     * No key managers are passed, so no client certificate is offered; a fresh MyX509TrustManager
     * is the only trust manager.
     */
    private SSLSocketFactory getSSLSocketFactory() throws NoSuchAlgorithmException, KeyManagementException {
        SSLContext sslContext = SSLContext.getInstance("SSL");
        sslContext.init(null, new TrustManager[]{ new MyX509TrustManager( )}, new SecureRandom());
        return sslContext.getSocketFactory();
    }

    private class MyX509TrustManager implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // Each system trust manager throws CertificateException for an untrusted chain, which
            // propagates and aborts the handshake; errors creating the factory are only printed,
            // and execution goes on to the proxy check.
            try {
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance( "X509");
                trustManagerFactory.init((KeyStore) null );
                TrustManager trustManagers[] = trustManagerFactory.getTrustManagers();
                for (TrustManager trustManager : trustManagers) {
                    ((X509TrustManager) trustManager).checkServerTrusted(chain, authType);
                }
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyStoreException e) {
                e.printStackTrace();
            }

            X509Certificate mX509Certificate = chain[0];

            PublicKey publicKey = mX509Certificate.getPublicKey();
            String publicKeyString = new BigInteger( 1 , publicKey.getEncoded()).toString( 16 );

            String subjectDN = mX509Certificate.getSubjectDN().getName();
            String issuerDN = mX509Certificate.getIssuerDN().getName();

            //检测代理和vpn
            if ( WelcomeActivity. isWifiProxy(AppContext.mContext) || WelcomeActivity.checkVPN(AppContext.mContext)) {
                Log.d("print", getClass().getSimpleName() + ">>>>-------开启代理和vpn------>" +  issuerDN);
                // Throwing here fails the handshake even for a chain the system trusts, so every
                // HTTPS call on this client fails while either WelcomeActivity check returns true.
                throw new CertificateException("开启代理和vpn");
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[ 0 ];
        }
    }
}
