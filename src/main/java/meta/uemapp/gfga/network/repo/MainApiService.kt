/*
 * Declares Retrofit suspend endpoints for password login, login SMS, SMS login and password reset,
 * each returning a BaseBean envelope with success, msg and typed data.
 */
package meta.uemapp.gfga.network.repo

import com.google.gson.JsonObject

import meta.uemapp.gfga.model.BaseBean
import meta.uemapp.gfga.model.LoginBean

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface MainApiService {

    @POST("api/shop.auth/account.login")
    suspend fun accountLogin(@Body body: JsonObject): BaseBean<LoginBean>

    /**
     * The only GET: the phone travels as a query parameter, not a JSON body.
     */
    @GET("api/sms/login.send.new")
    suspend fun sendLoginSms(@Query("phone") phone: String): BaseBean<String>

    @POST("api/shop.auth/sms.login")
    suspend fun smsLogin(@Body body: JsonObject): BaseBean<LoginBean>

    @POST("api/shop.auth/forget.pwd")
    suspend fun forgetPassword(@Body body: JsonObject): BaseBean<Boolean>

}
