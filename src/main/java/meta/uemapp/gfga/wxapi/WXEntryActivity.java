/*
 * Receives WeChat SDK callbacks for login authorisation. onCreate and onNewIntent pass the
 * incoming intent to WxApi.getApi().handleIntent with this activity as handler, which leads to
 * onReq or onResp. onResp toasts the returned code after a successful login and closes the
 * activity for every response that reaches finish.
 */
package meta.uemapp.gfga.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import meta.uemapp.gfga.appcode.AppGlobal;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d("微信", "WXEntryActivity.onCreate");
        WxApi.getApi().handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        Log.d("微信", "WXEntryActivity.onCreate");
        // Storing the new intent makes later getIntent calls return this callback rather than the
        // one that created the activity.
        setIntent(intent);
        WxApi.getApi().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        try {
            Log.d("微信", "WXEntryActivity.onReq");
        } catch (Exception exc) {
        }
    }

    @Override
    public void onResp(BaseResp resp)
    {
        try {
            Log.d("微信", "WXEntryActivity.onResp:" + new Gson().toJson(resp));
            int type=resp.getType();
            // 1: 登录授权回调
            if(type==ConstantsAPI.COMMAND_SENDAUTH) {
                int result=resp.errCode;
                if(result==BaseResp.ErrCode.ERR_OK) {
                    SendAuth.Resp sendAuthResp=(SendAuth.Resp) resp;
                    AppGlobal.showToast("wxLogin success, code:"+sendAuthResp.code);
                    Log.i("wxLogin", "wxLogin");
                }
            }
            // An exception thrown before this line is swallowed and leaves the activity open.
            this.finish();
        } catch (Exception exc)
        {
        }
    }
}
