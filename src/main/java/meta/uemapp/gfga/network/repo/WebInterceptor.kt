/*
 * An ARouter interceptor that sends navigation to "/main/web" into WebActivity and lets every
 * other path continue unchanged. For that path it reads the "url" and "data" extras, interrupts
 * the route, and starts WebActivity from the activity that ActivityManager reports as current.
 */
package meta.uemapp.gfga.network.repo

import android.content.Context
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.annotation.Interceptor
import com.alibaba.android.arouter.facade.callback.InterceptorCallback
import com.alibaba.android.arouter.facade.template.IInterceptor
import meta.uemapp.common.utils.ActivityManager
import meta.uemapp.gfga.activity.WebActivity

@Interceptor(name = "WebInterceptor", priority = 7)
class WebInterceptor : IInterceptor {


    override fun process(postcard: Postcard?, callback: InterceptorCallback?) {
        when (postcard?.path) {
            "/main/web" -> {
                val url = postcard.extras.getString("url")
                val data = postcard.extras.getString("data", null)
                // Interrupting keeps ARouter from opening the route's own target, so with no
                // current activity nothing opens at all.
                callback?.onInterrupt(RuntimeException())
                val activity = ActivityManager.getInstance().current.get()
                if (activity != null) WebActivity.startWithData(activity, url, data)
                return
            }
        }
        callback?.onContinue(postcard)
    }

    override fun init(context: Context?) {
        print("22")
    }
}
