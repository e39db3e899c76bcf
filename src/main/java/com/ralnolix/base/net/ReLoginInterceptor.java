/*
 * Watches every successful response for a server code of -1 and, the first time one appears while
 * App.isSendLogout is true, clears that flag and broadcasts an explicit re-login intent to
 * ReLoginReceiver carrying the server message. The whole body is read into a string for parsing,
 * so the response is rebuilt with a fresh body before it is returned.
 */
package com.ralnolix.base.net;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralnolix.deepdoc.App;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ReLoginInterceptor implements Interceptor {

    private Context context;

    public ReLoginInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response proceed = chain.proceed(request);
        int code = proceed.code();
        ResponseBody body = proceed.body();
        if (body == null) {
            return null;
        }
        // string() reads the entire body into memory and closes it, which is why a new body is
        // built before returning.
        String resp = body.string();
        MediaType mediaType = body.contentType();
        // Non-200 or empty responses skip parsing and pass straight through.
        if (code == 200 && !TextUtils.isEmpty(resp)) {
            try {
                JSONObject json = new JSONObject(resp);
                int errorCode = json.getInt("code");
                // Clearing the flag first means that later -1 responses send no further broadcast
                // until other code sets it true again.
                if (errorCode == -1 && App.isSendLogout) {
                    App.isSendLogout = false;
                    Intent intent = new Intent("com.ralnolix.deepdoc.re_login");
                    intent.setComponent(new ComponentName("com.ralnolix.deepdoc", "com.ralnolix.deepdoc.ReLoginReceiver"));
                    intent.putExtra("message", json.getString("message"));
                    context.sendBroadcast(intent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The body was consumed above, so rebuild it for downstream consumers
        ResponseBody newBody = ResponseBody.create(mediaType, resp);
        return proceed.newBuilder().body(newBody).build();
    }
}
