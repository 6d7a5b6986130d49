/*
 * Registers with ARouter as a navigation interceptor at priority 8 that lets every route through
 * unchanged, the login path included.
 */
package meta.uemapp.gfga.network.repo

import android.content.Context

import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.annotation.Interceptor
import com.alibaba.android.arouter.facade.callback.InterceptorCallback
import com.alibaba.android.arouter.facade.template.IInterceptor

@Interceptor(name = "LoginInterceptor", priority = 8)
class LoginInterceptor: IInterceptor {

    override fun init(context: Context?) {
        print("11")
    }

    override fun process(postcard: Postcard?, callback: InterceptorCallback?) {
        if (postcard?.path == "/common/login") {
            // 登录页路径不做拦截
        }
        // onContinue lets ARouter go on with navigation; with a null callback nothing is called.
        callback?.onContinue(postcard)
    }
}
