package com.ralnolix.deepdoc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralnolix.base.bean.UserLoginData;
import com.ralnolix.deepdoc.activity.LoginActivity;
import com.ralnolix.deepdoc.utils.UserDataUtils;

/**
 * Sent by ReLoginInterceptor when the server says the session is no longer valid: drops the
 * stored login (as logging out does) and opens the login screen with the server's message.
 */
public class ReLoginReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        UserDataUtils.setUserDataToSp(context, new UserLoginData(), true);
        Intent login = new Intent(context, LoginActivity.class);
        login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        login.putExtra("message", intent.getStringExtra("message"));
        context.startActivity(login);
    }
}
