/*
 * Builds one Retrofit client for RequestApis on the first getInstance call and hands it out
 * through api. Requests use Gson conversion, RxJava 2 call adapters and longer timeouts. An
 * interceptor adds the user agent, a bearer token when logged in, and the local device id to each
 * request, all read from Config when the request is sent.
 */
package com.obrovex.android.request;

import android.text.TextUtils;

import com.obrovex.android.base.Config;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 任务图片上传，uploadPic的路径在服务器根目录下
 */
public class TaskPicUploadFactory {

    private static TaskPicUploadFactory _sFactory;
    /**
     * Static and set in the constructor, so it is null until getInstance has run once.
     */
    private static RequestApis _sApis;

    private TaskPicUploadFactory() {
        // The base URL comes from the upload.url system property, with a fixed default when that
        // property is unset.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("upload.url", "http://api.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(
                        new OkHttpClient.Builder()
                                .connectTimeout(30, TimeUnit.SECONDS)
                                .readTimeout(60, TimeUnit.SECONDS)
                                .writeTimeout(60, TimeUnit.SECONDS)
                                .addInterceptor(requestInterceptor)
                                .build()
                )
                .build();

        _sApis = retrofit.create(RequestApis.class);
    }

    /**
     * Declared below the constructor but initialized before the constructor body runs, because
     * field initializers run first, so the client gets a non-null interceptor.
     */
    private Interceptor requestInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request.Builder builder = chain.request().newBuilder();
            // Replaces any User-Agent that OkHttp would send with the one captured at launch.
            builder.removeHeader("User-Agent")
                    .addHeader("User-Agent", Config._UA);
            // The token header is added only when logged in with a non-empty token; isEmpty also
            // covers a null token.
            if (Config._isLogin && !TextUtils.isEmpty(Config._userToken)) {
                builder.addHeader("Authorization", "Bearer " + Config._userToken);
            }
            builder.addHeader("jczxId", Config.jczxId);
            return chain.proceed(builder.build());
        }
    };

    public static TaskPicUploadFactory getInstance() {
        // Locking on every call keeps two threads from building two clients.
        synchronized (TaskPicUploadFactory.class) {
            if (_sFactory == null) {
                _sFactory = new TaskPicUploadFactory();
            }
        }

        return _sFactory;
    }

    public RequestApis api() {
        return _sApis;
    }
}
