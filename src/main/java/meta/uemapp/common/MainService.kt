/*
 * ARouter provider contract that the main module implements. It exposes the shared cookie jar and
 * token for networking, and entry points for WeChat and Alipay payments and WeChat sharing.
 */
package meta.uemapp.common

import android.app.Activity
import com.alibaba.android.arouter.facade.template.IProvider
import com.franmontiel.persistentcookiejar.ClearableCookieJar

interface MainService : IProvider {

    /**
     * Clearable, so callers can wipe stored cookies.
     */
    fun getCookieJar(): ClearableCookieJar//cookie管理器
    /**
     * Null when no token is available.
     */
    fun getToken(): String?//token
    fun wxPay(
        out_trade_no: String,
        total_fee: Double,
        body: String,
    ) //微信支付

    /**
     * Unlike wxPay, it needs an Activity to launch the payment from.
     */
    fun aiPay(activity: Activity, out_trade_no: String, total_fee: Double, body: String) //阿里支付

    /**
     *
     * [scene]：WXSceneSession ， WXSceneTimeline，
     * [title]： 标题
     * [description]：描述
     * [url]：分享地址
     * [imageUrl]：图片地址
     */
    fun wxShare(scene: Int, title: String, description: String, url: String, imageUrl: String)
}
