/*
 * OkHttp interceptor functions, exposed as JVM statics so they can be registered from Java or
 * dependency-injection code.
 */
package meta.uemapp.common.dynamic.di

import com.alibaba.android.arouter.launcher.ARouter
import meta.uemapp.common.utils.ActivityManager
import meta.uemapp.common.utils.toast
import okhttp3.Interceptor
import okhttp3.Response

object DINetworkModule {

    /**
     * Copies every request with a JSON content-type header added.
     */
    @JvmStatic
    fun jsonHeaderInterceptor(chain: Interceptor.Chain) =
        chain.proceed(
            chain.request().newBuilder().addHeader("content-type", "application/json").build()
        )

    // 401 时提示重新登录并跳转登录页
    @JvmStatic
    fun authInterceptor(chain: Interceptor.Chain): Response {
        // The request is always sent first, and the 401 check only inspects the result.
        val response = chain.proceed(chain.request())
        if (response.code == 401) {
            toast("登录信息已过期，请重新登录")
            // Routes to the login page using the current activity from ActivityManager as the
            // navigation context.
            ARouter.getInstance().build("/common/login")
                .navigation(ActivityManager.getInstance().current.get())
        }
        // The response is returned unchanged even on 401, so callers still see the failure.
        return response
    }

    @JvmStatic
    fun consumeMessage(message: String) {
    }

}
