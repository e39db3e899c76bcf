package com.ralnolix.base.net;

import android.content.Context;

import com.ralnolix.common.util.SharedPreferencesUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {
    /** The backend's address (ends with "/"): a setting, the system property deepdoc.baseUrl, default this machine. */
    public static String baseUrl = System.getProperty("deepdoc.baseUrl", "http://127.0.0.1:8080/");
    /** Separator between an object-storage key's prefix and the file name. */
    public static String dir = "/";

    private static RetrofitClient instance;
    private final APIService api;
    private final String url = baseUrl;
    /** The Application whose stored token is sent (a new one can come up in the same process, as under Robolectric). */
    private final Context app;

    private RetrofitClient(Context context) {
        app = context.getApplicationContext();
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                // the stored login token goes with every request
                .addInterceptor(chain -> {
                    Request.Builder builder = chain.request().newBuilder();
                    String token = SharedPreferencesUtil.getString(app, "token", "");
                    if (token != null && !token.isEmpty()) {
                        builder.header("token", token);
                    }
                    return chain.proceed(builder.build());
                })
                .addInterceptor(new ReLoginInterceptor(app))
                .build();
        api = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(APIService.class);
    }

    public static synchronized RetrofitClient getInstance(Context context) {
        if (instance == null || !instance.url.equals(baseUrl) || instance.app != context.getApplicationContext()) {
            instance = new RetrofitClient(context);
        }
        return instance;
    }

    public APIService getApi() {
        return api;
    }
}
