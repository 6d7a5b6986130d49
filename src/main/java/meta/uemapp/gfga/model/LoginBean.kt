package meta.uemapp.gfga.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 *登录数据模型
 */
data class LoginBean(
    @SerializedName("login")val mLogin: Boolean,
    @SerializedName("mycenterToken")val mMyCenterToken:String,
    @SerializedName("openid") val mOpenid: String,
    @SerializedName("shopToken") val mShopToken: String,
    @SerializedName("shopUrl") val mShopUrl: String,
    @SerializedName("token") val mToken:String,
    @SerializedName("url") val mUrl:String,
    @SerializedName("accessToken") val mAccessToken:String,
    @SerializedName("expireTime") var mExpireTime:Int
): Serializable
