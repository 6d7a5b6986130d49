/*
 * A static wrapper over the WeChat open SDK. Every request is built here and sent through one
 * lazily created IWXAPI, and each method returns sendReq's result. Payment takes either a bare
 * prepay id or a full signed parameter set from the server. Shares wrap text, an image or a web
 * page in a WXMediaMessage, differing only in the wrapped object and the transaction prefix. Image
 * shares and URL thumbnails are downloaded inside the call, so callers must not be on the main
 * thread.
 */
package meta.uemapp.gfga.wxapi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.InputStream;
import java.net.URL;

import meta.mhelper.AppHelper;
import meta.uemapp.gfga.appcode.AppGlobal;

/**
 * The app's requests to the WeChat SDK (pay, share, mini program). appId is set by AppApplication.
 * Share images are fetched on the calling thread (the bridge calls in on its JavaBridge thread).
 */
public class WxApi {
    /**
     * Must be set before the first getApi call; the API object is created and registered under the
     * value it has then.
     */
    public static String appId;
    public static IWXAPI api;

    /** The SDK's IWXAPI, created and registered under appId on first use. */
    public static IWXAPI getApi() {
        // Created once; a later change to appId does not reach the existing api.
        if (api == null) {
            api = WXAPIFactory.createWXAPI(AppGlobal.getApplication(), appId, true);
            api.registerApp(appId);
        }
        return api;
    }

    /** type: WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE (0), _TEST (1) or _PREVIEW (2). */
    public static boolean openMiniProgram(String userName, String path, int type) {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName;
        req.path = path;
        req.miniprogramType = type;
        return getApi().sendReq(req);
    }

    /** Pays the prepay order payId (the amount is the order's, set when the server created it); remark goes back in extData. */
    public static boolean pay(String payId, double amount, String remark) {
        PayReq req = new PayReq();
        req.appId = appId;
        req.prepayId = payId;
        // The package value is fixed, and partnerId, nonceStr, timeStamp and sign stay unset here,
        // unlike in payByJson.
        req.packageValue = "Sign=WXPay";
        req.extData = remark;
        return getApi().sendReq(req);
    }

    /** Pays with the server's signed APP-pay parameters (appid, partnerid, prepayid, noncestr, timestamp, package, sign). */
    public static boolean payByJson(JsonObject json) {
        PayReq req = new PayReq();
        // appid falls back to the configured appId and package to Sign=WXPay; every other missing
        // field becomes an empty string.
        req.appId = AppHelper.getJsonString(json, "appid", appId);
        req.partnerId = AppHelper.getJsonString(json, "partnerid", "");
        req.prepayId = AppHelper.getJsonString(json, "prepayid", "");
        req.nonceStr = AppHelper.getJsonString(json, "noncestr", "");
        req.timeStamp = AppHelper.getJsonString(json, "timestamp", "");
        req.packageValue = AppHelper.getJsonString(json, "package", "Sign=WXPay");
        req.sign = AppHelper.getJsonString(json, "sign", "");
        req.extData = AppHelper.getJsonString(json, "extData", "");
        return getApi().sendReq(req);
    }

    /** shareType is the scene: 0 chat, 1 moments, 2 favourites. */
    public static boolean shareImage(int shareType, String url, String title, String description) throws Exception {
        // One download serves both the shared image and its thumbnail.
        Bitmap bitmap = readBitmap(url);
        WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bitmap));
        msg.title = title;
        msg.description = description;
        msg.setThumbImage(thumb(bitmap));
        return send("img", msg, shareType);
    }

    public static boolean shareText(int shareType, String content, String description) {
        WXMediaMessage msg = new WXMediaMessage(new WXTextObject(content));
        msg.description = description;
        return send("text", msg, shareType);
    }

    public static boolean shareUrl(int shareType, String url, String title, String description, String urlThumb) throws Exception {
        WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(url));
        msg.title = title;
        msg.description = description;
        // The thumbnail is fetched only when urlThumb is non-empty; otherwise the page is shared
        // without one.
        if (!TextUtils.isEmpty(urlThumb)) {
            msg.setThumbImage(thumb(readBitmap(urlThumb)));
        }
        return send("webpage", msg, shareType);
    }

    static boolean send(String type, WXMediaMessage msg, int scene) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The id is the type prefix followed by the current time in milliseconds, so ids differ
        // between sends of one type made in different milliseconds.
        req.transaction = type + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        return getApi().sendReq(req);
    }

    static Bitmap readBitmap(String url) throws Exception {
        // try-with-resources closes the stream even when decoding fails; the read blocks the
        // calling thread.
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** 150 px wide: WeChat takes thumbnails under 32 KB. */
    static Bitmap thumb(Bitmap bitmap) {
        // The height keeps the aspect ratio in integer math: 600x400 gives 150x100, while 3000x10
        // gives 150*10/3000 = 0, which max raises to 1.
        return Bitmap.createScaledBitmap(bitmap, 150, Math.max(1, 150 * bitmap.getHeight() / bitmap.getWidth()), true);
    }
}
