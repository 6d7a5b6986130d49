package meta.uemapp.common

import android.content.Context
import android.os.Bundle
import com.alibaba.android.arouter.facade.template.IProvider

/**
 * Analytics provider fetched through ARouter. BaseFrameActivity may hold null here and sends each
 * touch-up position through setClickUpPosition.
 */
interface TrackerService : IProvider {

    //初始化Alitracker
    fun initTracker(context: Context, appKey: String, debug: Boolean, callback: (String) -> Unit)

    fun setCompanyId(companyId: String) //初始化 heaptracker companyId 及 userId

    fun setUserId(userId: String)


    /**
     * 未登录时，调用设备id记录。登录时，调用用户id记录
     */
    fun setDeviceId(deviceId: String)

    /**
     * Generic over the page class, so any Activity or Fragment type can be passed. The bundle may
     * be null.
     */
    fun <T> pageStart(bundle: Bundle?, clazz: Class<T>)
    fun <T> pageEnd(clazz: Class<T>)

    /**
     * [shareSource]： 0-表示从授权登陆加入时间，1-表示从邀请码首页主动登陆加入时间，
     */
    fun trackLogin(shareSource: String) //方案登陆事件

    fun trackShare() //方案分享事件

    //飞卡事件
    fun trackEvent(
        eventId: String, label: String?, paramCategory: String, paramAction: String?,
        delayPush: Boolean
    )

    /**
     * 导航搜索记录
     * [keywords] 已经进行encode 其他 不需要
     */
    fun trackSearch(keywords: String)

    /**
     * 导航搜索结果点击
     * [keywords] 已经进行encode 其他 不需要
     */
    fun trackSearchClick(keywords: String)

    /**
     * 兼容ut点击事件
     */
    fun trackProject(
        name: String,
        spm: String,
        startTime: Long,
        endTime: Long
    )


    /**
     * 商品点击
     * @param paramSpu 商品id
     * @param paramGoodsBlockId 2 商品所在位置：近期爆款专区或新品上市专区
     * [sShopId] 店铺id
     */
    fun trackGoodClick(paramSpu: String, paramGoodsBlockId: String, sShopId: String)

    /**
     * [paramSpu] 商品id
     * [sShopId] 店铺id
     */
    fun trackCartGo(
        paramSpu: String,
        sShopId: String
    )

    /**
     * 购物车添加
     * 批量添加[paramSpu]为逗号拼接
     * [paramSpu] 商品id
     * [sSku] sku编号
     * [sShopId] 店铺id
     */
    fun trackCart(paramSpu: String, sSku: String, sShopId: String)

    /**
     * 加入购物车列表
     * [paramSpu] 商品id 1,2,3,4,
     * [cartGoodsCount] 购物车总数
     * [sSku] sku编号 1,2,3,4,
     * [sShopId] 店铺id
     */
    fun trackListCart(cartGoodsCount: Int, paramSpu: String, sSku: String, sShopId: String)
    fun trackFavourite(action: Boolean, paramSpu: String, sShopId: String)
    fun trackRecommend(action: Boolean, paramSpu: String, sShopId: String)
    fun trackGoodShare(paramSpu: String, sShopId: String)
    fun trackBuy(paramOrderId: String, paramSpu: String)
    fun trackPayClick()
    /**
     * Shop ids here are a list of Int, unlike the String sShopId taken by the other calls.
     */
    fun trackOrder(paramOrderId: String, sShop: MutableList<Int>, paramSpu: String)
    fun trackOrderClick(paramOrderId: String)
    /**
     * sShopId is a single String here, while trackOrder takes a list of shop ids.
     */
    fun trackSettlement(paramOrderId: String, sShopId: String)


    /**
     * [payType] 支付类型
     * [paramOrderId]: 订单id
     * [amount]: 订单金额
     * [discPrice]: 折扣, 0=没有
     * [postage]: 邮费, 0=没有
     * [currencyType]: 货币, CNY=人民币
     */
    fun trackPay(
        payType: String?,
        paramOrderId: String?,
        amount: Double,
        discPrice: Double,
        postage: Double,
        currencyType: String,
        paramSpShopIduid: String
    )


    /**
     * 设置事件默认点击位置
     */
    fun setClickUpPosition(x: Float, y: Float)
}
