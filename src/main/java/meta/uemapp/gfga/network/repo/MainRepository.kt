/*
 * Wraps the login-related calls of MainApiService in requestFlow blocks: sending an SMS code,
 * logging in with an SMS code, logging in with a password, and resetting a password. Each method
 * builds its request (a JsonObject body for the last three), calls the service, and emits one
 * value chosen by AppHelper.toastIfFailed from the response's message and success flag. sendCode
 * and changePwd emit that Boolean, while the two logins emit the response's mData, or null when
 * the check returns false.
 */
package meta.uemapp.gfga.network.repo

import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.JsonObject
import meta.mhelper.AppHelper
import meta.uemapp.common.mvvm.m.BaseRepository

class MainRepository(val apiService: MainApiService) : BaseRepository() {

    init {
        // Runs ARouter field injection on this repository as soon as it is constructed.
        ARouter.getInstance().inject(this)
    }

    fun sendCode(phone: String) = requestFlow {
        val response = apiService.sendLoginSms(phone)
        // the response's message and success flag decide the result
        emit(AppHelper.toastIfFailed(response.mMsg, response.mSuccess))
    }

    fun login(phone: String, code: String) = requestFlow {
        val jsonObject = JsonObject().apply {
            // Both openId and phone carry the phone number.
            addProperty("openId", phone)
            addProperty("phone", phone)
            addProperty("code", code)
        }
        val login = apiService.smsLogin(jsonObject)
        emit(if (AppHelper.toastIfFailed(login.mMsg, login.mSuccess)) login.mData else null)
    }

    fun pwdLogin(phone: String, rsaPwd: String) = requestFlow {
        val jsonObject = JsonObject().apply {
            addProperty("phone", phone)
            addProperty("rsaPwd", rsaPwd)
        }
        val login = apiService.accountLogin(jsonObject)
        emit(if (AppHelper.toastIfFailed(login.mMsg, login.mSuccess)) login.mData else null)
    }

    fun changePwd(phone: String, code: String, newPwd: String, confirmPwd: String) = requestFlow {
        val jsonObject = JsonObject().apply {
            addProperty("phone", phone)
            addProperty("code", code)
            addProperty("newPwd", newPwd)
            addProperty("confirmPwd", confirmPwd)
        }
        val response = apiService.forgetPassword(jsonObject)
        emit(AppHelper.toastIfFailed(response.mMsg, response.mSuccess))
    }

}
