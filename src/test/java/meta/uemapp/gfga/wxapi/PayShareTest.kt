/*
 * Robolectric tests of the WeChat and Alipay bridges behind the page's hybrid interface, and of
 * WeChat's two entry activities. Page calls such as wxPay2 or wxShareText2 build SDK requests,
 * which the proxy set up in setUp records. A WXPayEntryActivity created afterwards receives the
 * staged answer through handleIntent and calls the page back with JavaScript, which pageAnswerJson
 * reads. The login test instead builds the intent the SDK itself sends and feeds it to
 * WXEntryActivity.
 */
package meta.uemapp.gfga.wxapi

import android.graphics.Bitmap
import android.os.Bundle
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import java.io.File
import java.lang.reflect.Proxy
import meta.uemapp.gfga.R
import meta.uemapp.gfga.activity.MainActivity
import meta.uemapp.gfga.launchMain
import meta.uemapp.gfga.loginHost
import meta.uemapp.gfga.pageAnswerJson
import meta.uemapp.gfga.waitUntil
import meta.uemapp.gfga.webHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

// WeChat pay/share/mini-program requests reach the SDK, WeChat's pay answer and Alipay's answer reach the page;
// WeChat's login answer reaches its entry screen.

@RunWith(RobolectricTestRunner::class)
class PayShareTest {
    /**
     * Every request the app sends through WxApi.api, in order.
     */
    private val sent = ArrayList<BaseReq>()
    /**
     * The answer handleIntent passes to the entry activity's handler; while it is null,
     * handleIntent returns false.
     */
    private var answer: BaseResp? = null
    private lateinit var main: MainActivity

    @Before fun setUp() {
        webHost()
        main = launchMain("https://store.portal.example/home")
        // Clearing the cached api makes getApi build a fresh SDK object, which the proxy below
        // then replaces.
        WxApi.api = null
        val sdk = WxApi.getApi()
        // The SDK's IWXAPI, with what the app sends it recorded on the way in (WeChat isn't installed here, so the SDK
        // goes no further); handleIntent stands for WeChat calling back with `answer`.
        WxApi.api = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IWXAPI::class.java)) { _, m, args ->
            when (m.name) {
                "sendReq" -> sent.add(args[0] as BaseReq).also { sdk.sendReq(args[0] as BaseReq) }
                "handleIntent" -> answer?.let { (args[1] as IWXAPIEventHandler).onResp(it); true } ?: false
                else -> m.invoke(sdk, *(args ?: arrayOf()))
            }
        } as IWXAPI
    }

    @Test fun wxPay_reachesSdk_payAnswerCallsPageBack() {
        main.mLayView.webView.hybridInterface.wxPay2("""{"payId":"wx2024","amount":12.5,"remark":"order 7"}""")
        // wxPay2 sends one PayReq, with the app id from resources, payId as prepayId and remark as
        // extData.
        val req = sent.single() as PayReq
        assertEquals(listOf(main.getString(R.string.app_wx_appid), "wx2024", "order 7"), listOf(req.appId, req.prepayId, req.extData))
        // Each WeChat errCode maps to a page result: 0 to success, -2 to cancel and -1 to error.
        for ((code, result) in listOf(0 to "WX_PAY_SUCCESS", -2 to "WX_PAY_CANCEL", -1 to "WX_PAY_ERROR")) {
            answer = PayResp().apply { errCode = code; prepayId = "wx2024" }
            // Creating the entry activity runs handleIntent, which hands the activity the staged
            // PayResp.
            val entry = Robolectric.buildActivity(WXPayEntryActivity::class.java).create().get()
            waitUntil(result) { shadowOf(main.mLayView.webView).lastEvaluatedJavascript?.contains(result) == true }
            val back = pageAnswerJson(main.mLayView.webView, "wxPay2")
            // prePayId is echoed only on success and is empty otherwise. payId and the amount, as
            // "12.5", come back every time.
            assertEquals(if (code == 0) "wx2024" else "", back["prePayId"].asString)
            assertEquals(listOf("wx2024", "12.5"), listOf(back["payId"].asString, back["totalFee"].asString))
            assertTrue(entry.isFinishing)
        }
    }

    @Test fun wxPay3_sendsServersPayParameters() {
        // wxPay3 copies the server's signed parameters into the PayReq unchanged, key for key.
        main.mLayView.webView.hybridInterface.wxPay3(
            """{"appid":"wxapp","partnerid":"p1","prepayid":"pp1","noncestr":"n1","timestamp":"1700000000","package":"Sign=WXPay","sign":"s1"}""")
        val req = sent.single() as PayReq
        assertEquals(listOf("wxapp", "p1", "pp1", "n1", "1700000000", "Sign=WXPay", "s1"),
            listOf(req.appId, req.partnerId, req.prepayId, req.nonceStr, req.timeStamp, req.packageValue, req.sign))
    }

    @Test fun shareAndMiniProgram_reachSdk() {
        val png = File(main.cacheDir, "share.png")
        // A real PNG ensures that the thumbnail and image data read from its file URI are not
        // empty.
        png.outputStream().use { Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val bridge = main.mLayView.webView.hybridInterface
        bridge.wxShareText2("""{"shareType":0,"content":"hello","description":"d"}""")
        bridge.wxShareUrl2("""{"url":"https://store.portal.example/item/1","title":"t","urlThumb":"${png.toURI()}"}""")
        bridge.wxShareImage2("""{"shareType":2,"url":"${png.toURI()}","title":"pic"}""")
        bridge.wxOpenMini3("""{"userName":"gh_1","path":"pages/index","type":2}""")
        val (text, url, image) = sent.take(3).map { it as SendMessageToWX.Req }
        // The scene follows shareType: 0 for the text and 2 for the image. The URL share, which
        // has no shareType, goes to scene 1.
        assertEquals(listOf(0, 1, 2), listOf(text.scene, url.scene, image.scene))
        assertEquals("hello", (text.message.mediaObject as WXTextObject).text)
        assertEquals("https://store.portal.example/item/1", (url.message.mediaObject as WXWebpageObject).webpageUrl)
        assertFalse(url.message.thumbData.isEmpty() || (image.message.mediaObject as WXImageObject).imageData.isEmpty())
        // The fourth request launches the mini program with the given userName and path, and type
        // 2.
        val mini = sent[3] as WXLaunchMiniProgram.Req
        assertEquals(listOf("gh_1", "pages/index", "2"), listOf(mini.userName, mini.path, mini.miniprogramType.toString()))
    }

    @Test fun aliPay_answersUnpaidToPage() {
        main.mLayView.webView.hybridInterface.aiPay2("""{"payId":"ali-1","amount":3.0,"remark":"r"}""")
        // The Alipay call also answers the page through JavaScript, so the test waits for an
        // aiPay2 callback.
        waitUntil("Alipay answer") { shadowOf(main.mLayView.webView).lastEvaluatedJavascript?.contains("aiPay2") == true }
        // Here the answer is AI_PAY_ERROR, together with a failure toast.
        assertEquals("AI_PAY_ERROR", pageAnswerJson(main.mLayView.webView, "aiPay2")["result"].asString)
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast())
    }
}

@RunWith(RobolectricTestRunner::class)
class WXEntryActivityTest {
    @Test fun loginAnswer_showsCode_andFinishes() {
        loginHost()
        // Clearing the api leaves no proxy from another test in WxApi.api.
        WxApi.api = null
        val app = RuntimeEnvironment.getApplication()
        // A SendAuth response with errCode 0 and code c0de, stored in the bundle form the SDK
        // carries.
        val answer = Bundle().also { SendAuth.Resp().apply { errCode = 0; code = "c0de" }.toBundle(it) }
        // The intent as WeChat sends it: the SDK's own channel (with its checksum) and WeChat's token key.
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            content = "weixin://sendresp"
            bundle = answer
        })
        // This is the intent MMessageActV2 started, with the token key extra added.
        val sent = shadowOf(app).nextStartedActivity.putExtra("wx_token_key", "com.tencent.mm.openapi.token")
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java, sent).create().get()
        // The entry activity shows the received code in a toast and then finishes.
        assertEquals("wxLogin success, code:c0de", ShadowToast.getTextOfLatestToast())
        assertTrue(entry.isFinishing)
    }
}
