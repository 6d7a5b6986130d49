/*
 * Relays WeChat payment results back to the web page that started the payment. onCreate and
 * onNewIntent hand the intent to the SDK, which calls onResp. For a payment response, onResp reads
 * a map cached under "MWebViewHybridInterface_WxPay", which must be stored before WeChat returns.
 * It maps the error code to a result string and toast, then posts a callback script built from the
 * cached callback name and a JSON of result, payId, prePayId and totalFee to the cached webview.
 * The activity closes afterwards in every path that reaches finish.
 */
package meta.uemapp.gfga.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.HashMap;

import meta.mhelper.AppHelper;
import meta.uemapp.gfga.appcode.AppGlobal;
import meta.uemapp.gfga.mcode.mlayactivity.MWebViewHybridInterface;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d("微信", "WXPayEntryActivity.onCreate");
        WxApi.getApi().handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        Log.d("微信", "WXPayEntryActivity.onNewIntent");
        setIntent(intent);
        WxApi.getApi().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        try {
            Log.d("微信", "WXPayEntryActivity.onReq");
        } catch (Exception exc) {
        }
    }

    @Override
    public void onResp(BaseResp resp)
    {
        try {
            Log.d("微信", "WXPayEntryActivity.onResp:" + new Gson().toJson(resp));
            int type=resp.getType();
            // 5: 支付结果回调
            if(type==ConstantsAPI.COMMAND_PAY_BY_WX) {
                // The cached map supplies the webview, the callback name and the original
                // arguments JSON. When it is missing the screen just closes.
                HashMap env = AppGlobal.getCache("MWebViewHybridInterface_WxPay");
                if (env == null) {
                    this.finish();
                    return;
                }
                WebView webView = (WebView) env.get("webview");
                String callbackName = env.get("hybirdName").toString();
                String paramsJson = env.get("argsJson").toString();
                JsonObject payInfoJson = new Gson().fromJson(paramsJson, JsonObject.class);
                // A missing payId becomes "" and a missing amount becomes 0.0, so the callback
                // still carries both keys.
                String payId=AppHelper.getJsonString(payInfoJson, "payId", "");
                double amount= AppHelper.getJsonDouble(payInfoJson, "amount", 0.0);

                String result=null;
                String msg=null;
                // prePayId is filled only on success; cancel and error responses report it as "".
                String prePayId="";
                if(resp.errCode==BaseResp.ErrCode.ERR_OK){
                    result="WX_PAY_SUCCESS";
                    msg="支付成功";
                    prePayId=((PayResp)resp).prepayId;
                }else if(resp.errCode==BaseResp.ErrCode.ERR_USER_CANCEL){
                    result="WX_PAY_CANCEL";
                    msg="取消支付";
                }else{
                    result="WX_PAY_ERROR";
                    msg="支付出错";
                }
                AppGlobal.showToast(msg);
                JsonObject retParams = new JsonObject();
                retParams.addProperty("result", result);
                retParams.addProperty("payId", payId);
                retParams.addProperty("prePayId", prePayId);
                retParams.addProperty("totalFee",amount);
                // A cancelled payment yields a call to the cached callback with result
                // WX_PAY_CANCEL, the original payId, an empty prePayId and the requested amount as
                // totalFee.
                MWebViewHybridInterface.postToWebView(webView,MWebViewHybridInterface.buildCallbackScript(callbackName,retParams));
            }
            // Non-payment responses skip the relay and only close the screen.
            this.finish();
        } catch (Exception exc)
        {
        }
    }
}
