/*
 * The main module's implementation of MainService, which ARouter finds under /main/service.
 * Through it the common module reaches the login token, a shared cookie jar, and the WeChat and
 * Alipay pay and share calls, which it forwards to WxApi and the Alipay SDK.
 */
package meta.uemapp.gfga.network.repo

import android.app.Activity
import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.alipay.sdk.app.PayTask
import com.franmontiel.persistentcookiejar.ClearableCookieJar
import com.franmontiel.persistentcookiejar.MemoryCookieJar
import meta.uemapp.common.MainService
import meta.uemapp.gfga.appcode.AppGlobal
import meta.uemapp.gfga.mcode.mlayactivity.MWebView
import meta.uemapp.gfga.network.UserRepository
import meta.uemapp.gfga.wxapi.WxApi

/**
 * MainService 的实现，ARouter 按类型返回（网络组件从这里取 cookie 管理器）
 */
@Route(path = "/main/service")
class MainServiceImp : MainService {

    /**
     * One jar per service instance, so every caller of getCookieJar shares the same cookies.
     */
    private val cookieJar = MemoryCookieJar()

    override fun init(context: Context?) {
    }

    override fun getCookieJar(): ClearableCookieJar = cookieJar

    /**
     * Null when no one is logged in.
     */
    override fun getToken(): String? = UserRepository.getInstance().loginBean?.mToken

    override fun wxPay(out_trade_no: String, total_fee: Double, body: String) {
        WxApi.pay(out_trade_no, total_fee, body)
    }

    /**
     * 支付宝支付（需在子线程）：结果 resultStatus/result/memo 与发起页面的 hybirdName 以消息 31010 发给发起的 WebView
     */
    override fun aiPay(activity: Activity, out_trade_no: String, total_fee: Double, body: String) {
        Thread {
            // payV2 blocks until the Alipay flow ends, which is why it runs on its own thread. The
            // result is copied into a HashMap so that hybirdName can be added to it.
            val result = HashMap<String, Any?>(PayTask(activity).payV2(out_trade_no, true))
            // If the bridge cached no AiPay environment, the result is dropped and no page hears
            // back.
            val env = AppGlobal.getCache("MWebViewHybridInterface_AiPay") ?: return@Thread
            result["hybirdName"] = env["hybirdName"]
            (env["webview"] as MWebView).messageHandler.obtainMessage(31010, result).sendToTarget()
        }.start()
    }

    override fun wxShare(scene: Int, title: String, description: String, url: String, imageUrl: String) {
        // Arguments are reordered to match WxApi.shareUrl; a failed thumbnail download throws out
        // of this call.
        WxApi.shareUrl(scene, url, title, description, imageUrl)
    }
}
