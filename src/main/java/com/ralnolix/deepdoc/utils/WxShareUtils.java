/*
 * Shares a web link with a title, description and thumbnail to WeChat through its open SDK,
 * sending it either to a chat or to the timeline.
 */
package com.ralnolix.deepdoc.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.ralnolix.common.util.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxShareUtils {
    //分享网页
    public static void shareWeb(Context mContext, String url, String title, String description, Bitmap shareThumb, int scene) {
        String APP_ID = "YOUR_WX_APP_ID";
        IWXAPI api = WXAPIFactory.createWXAPI(mContext, APP_ID);
        // When WeChat is not installed, the user gets a toast and nothing is sent.
        if (!api.isWXAppInstalled()) {
            ToastUtils.showToast(mContext, "您还没有安装微信");
            return;
        }
        //创建一个WXWebpageObject对象
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        //创建WXMediaMessage对象，该对象用于描述一个消息内容的数据对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        msg.setThumbImage(shareThumb);  //缩略图
        //下面创建一个请求对象，并设置对应的属性
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is a fixed string, so every share request carries the same value.
        req.transaction = "webpage";
        req.message = msg;
        // Only 0 selects WXSceneSession; any other value, for example 1 or -1, goes to
        // WXSceneTimeline.
        if (scene == 0) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        //调用api接口发送数据给微信
        api.sendReq(req);
    }
}
