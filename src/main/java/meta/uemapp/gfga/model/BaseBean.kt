package meta.uemapp.gfga.model

import com.google.gson.annotations.SerializedName

/**
 * 基础Bean
 */
data class BaseBean<T>(

    @SerializedName("success") val mSuccess: Boolean,
    @SerializedName("msg") val mMsg: String,
    @SerializedName("data") val mData: T,
)
