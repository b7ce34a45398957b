/*
 * Builds a single Retrofit implementation of RequestApis and hands it out through the instance
 * created by getInstance. Its OkHttp client runs requestInterceptor before the logging interceptor
 * on every call. The interceptor replaces User-Agent, adds Authorization when the user is logged
 * in, and adds signing headers. It also appends a fixed set of device and app values from Config
 * to GET query strings or to form-encoded POST bodies. Config is read each time a request is made,
 * so changes to it apply from the next request on.
 */
package com.obrovex.android.request;

import android.text.TextUtils;
import android.util.Log;

import com.obrovex.android.base.Config;
import com.obrovex.android.utils.DataEncrypt;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RequestFactory {

    private static RequestFactory _sRequestFactory;
    /**
     * Static, but assigned in the private constructor, so it is set once getInstance has created
     * the single instance.
     */
    private static RequestApis _sApis;

    private RequestFactory() {

        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(message -> Log.e("okhttp3", message));

        // Requests carry the bearer token, signing headers and credentials, so nothing is logged
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        // The base URL is read from the "api.url" system property, with a built-in default when
        // that property is unset.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("api.url", "http://api.example/api/"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(
                        new OkHttpClient.Builder()
                                .connectTimeout(30, TimeUnit.SECONDS)
                                .readTimeout(30, TimeUnit.SECONDS)
                                .addInterceptor(requestInterceptor)
                                .addInterceptor(httpLoggingInterceptor)
                                .build()
                )
                .build();

        _sApis = retrofit.create(RequestApis.class);

    }

    /**
     * Instance field initializers run before the constructor body, so this is already set when the
     * constructor passes it to the client, even though it is declared later.
     */
    private Interceptor requestInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {

            // A HashMap keeps no insertion order, so the appended parameters can come out in any
            // order.
            Map<String, String> map = new HashMap<>();
            map.put("device_token", Config._Device_Token);//设备标识
            map.put("imei", Config._Imei);
            map.put("mac", Config._Mac); //mac地址
            map.put("device_type", Config._DeviceType);
            map.put("app_code", Config._AppCode);
            map.put("app_name", Config._AppName); //appname
            map.put("channel", Config._Channel); //渠道名
            map.put("app_ver", String.valueOf(Config._APP_VER));//版本号
            map.put("ver_name", Config._APP_VERNAME); //版本名称
            map.put("screen_width", String.valueOf(Config._ScreenWidth));//屏幕宽
            map.put("screen_height", String.valueOf(Config._ScreenHeight));//屏幕高
            map.put("android_id", String.valueOf(Config._AndroidId));  //android_id
            map.put("os_ver", Config._OsVer); //手机系统版本
            map.put("model", Config._Model); //手机型号
            map.put("language", Config._Language); //手机默认语言
            map.put("vendor", android.os.Build.BRAND);

            Request originRequest = chain.request();

            Request.Builder builder = originRequest.newBuilder();
            // Removing the header first means exactly one User-Agent is sent, since addHeader
            // alone would add a second.
            builder.removeHeader("User-Agent")
                    .addHeader("User-Agent", Config._UA);

            // When there is no login or the token is empty, authToken stays empty and that empty
            // string is also what goes into the signature input.
            String authToken = "";
            if (Config._isLogin && !TextUtils.isEmpty(Config._userToken)) {
                authToken = "Bearer " + Config._userToken;
                builder.addHeader("Authorization", authToken);
            }
            builder.addHeader("jczxId", Config.jczxId);

            // One millisecond timestamp and one random UUID are shared by the hashed input and the
            // time header, which is the milliseconds, an underscore, then the UUID.
            Date today = new Date();
            String uuid = UUID.randomUUID().toString();
            String clientToken = "YOUR_CLIENT_TOKEN";
            // The hashed input joins the secret, the milliseconds, "_", the UUID, the client token
            // and authToken, in that order.
            builder.addHeader("secret", DataEncrypt.generatePassword("YOUR_API_SECRET" + today.getTime() + "_" + uuid + clientToken + authToken));
            builder.addHeader("token", clientToken);
            builder.addHeader("time", today.getTime() + "_" + uuid);

            Request request = builder.build();
            // Add the common parameters to the query or form body 添加参数
            if (request.method().equalsIgnoreCase("GET")) {
                HttpUrl.Builder ub = request.url().newBuilder();
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    // Names already in the URL are not replaced; addQueryParameter appends another
                    // copy.
                    ub.addQueryParameter(entry.getKey(), entry.getValue());
                }

                request = request.newBuilder()
                        .url(ub.build())
                        .build();

            } else if (request.method().equalsIgnoreCase("POST")) {
                // Only FormBody is rebuilt, so multipart and other POST bodies keep their original
                // contents.
                if (request.body() instanceof FormBody) {
                    FormBody.Builder formBuilder = new FormBody.Builder();
                    FormBody oldFormBody = (FormBody) request.body();
                    for (int i = 0; i < oldFormBody.size(); i++) {
                        // The original pairs are copied in encoded form, so they are not encoded a
                        // second time.
                        formBuilder.addEncoded(oldFormBody.encodedName(i), oldFormBody.encodedValue(i));
                    }

                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        // isEmpty is also true for null, so a missing Config value becomes an
                        // empty field rather than a null.
                        if (TextUtils.isEmpty(value)) {
                            value = "";
                        }
                        // addEncoded places the value as given, without percent-encoding it.
                        formBuilder.addEncoded(key, value);
                    }

                    request = request.newBuilder()
                            .post(formBuilder.build())
                            .build();
                }
            }

            return chain.proceed(request);
        }
    };

    /**
     * The class lock makes the null check and the construction happen together, so only the first
     * call builds the client.
     */
    public static RequestFactory getInstance() {
        synchronized (RequestFactory.class) {
            if (_sRequestFactory == null) {
                _sRequestFactory = new RequestFactory();
            }
        }

        return _sRequestFactory;
    }

    /**
     * Returns the proxy built by the constructor, so getInstance must run first.
     */
    public RequestApis api() {
        return _sApis;
    }
}
