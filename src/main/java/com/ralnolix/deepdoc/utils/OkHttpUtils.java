package com.ralnolix.deepdoc.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Plain GET requests outside Retrofit; the answer comes back on the main thread.
 */
public class OkHttpUtils {
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface ResultCallback<T> {
        void onSuccess(T response);

        void onFailure(Exception e);
    }

    public static void get(String url, ResultCallback<String> callback) {
        client.newCall(new Request.Builder().url(url).get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> callback.onFailure(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    String body = response.body().string();
                    mainHandler.post(() -> callback.onSuccess(body));
                } catch (IOException e) {
                    mainHandler.post(() -> callback.onFailure(e));
                } finally {
                    response.close();
                }
            }
        });
    }
}
