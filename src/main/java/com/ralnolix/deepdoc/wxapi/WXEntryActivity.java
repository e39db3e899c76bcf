package com.ralnolix.deepdoc.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralnolix.base.net.RetrofitClient;
import com.ralnolix.deepdoc.App;
import com.ralnolix.deepdoc.utils.OkHttpUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeChat opens this screen with the sign-in answer. An accepted sign-in's code is exchanged at
 * the sign-in server for the WeChat user, who is then broadcast to the login / account screens.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WxLogin.APP_ID);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (!(resp instanceof SendAuth.Resp) || resp.errCode != BaseResp.ErrCode.ERR_OK) {
            finish();
            return;
        }
        String url = RetrofitClient.baseUrl + "wx/userinfo?code=" + Uri.encode(((SendAuth.Resp) resp).code);
        OkHttpUtils.get(url, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject user = new JSONObject(response);
                    if (!TextUtils.isEmpty(user.optString("openid"))) {
                        Intent intent = new Intent("come.ralnolix.deepdoc.wxlogin.action");
                        intent.putExtra("WX_OPEN_ID", user.getString("openid"));
                        intent.putExtra("WX_NICKNAME", user.optString("nickname"));
                        intent.putExtra("headImgUrl", user.optString("headimgurl"));
                        intent.setPackage(getPackageName());
                        sendBroadcast(intent);
                    }
                } catch (JSONException e) {
                    App.showError(e);
                }
                finish();
            }

            @Override
            public void onFailure(Exception e) {
                App.showError(e);
                finish();
            }
        });
    }
}
