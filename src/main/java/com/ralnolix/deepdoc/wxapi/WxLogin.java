package com.ralnolix.deepdoc.wxapi;

import android.content.Context;

import com.ralnolix.common.util.ToastUtils;
import com.ralnolix.deepdoc.App;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Starts WeChat sign-in. WeChat answers through WXEntryActivity.
 */
public class WxLogin {
    /**
     * Placeholder: the app's real WeChat id can't be had (same placeholder as WxShareUtils).
     */
    static final String APP_ID = "YOUR_WX_APP_ID";

    public static void loginWx() {
        Context context = App.getAppLicationContext();
        IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID);
        if (!api.isWXAppInstalled()) {
            ToastUtils.showToast(context, "您还没有安装微信");
            return;
        }
        api.registerApp(APP_ID);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "deepdoc_wx_login";
        api.sendReq(req);
    }
}
