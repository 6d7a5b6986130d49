/*
 * Runs at app startup through androidx.startup: it stores the context in CommonInit, then starts
 * ARouter with it.
 */
package meta.uemapp.common

import android.app.Application
import android.content.Context
import androidx.startup.Initializer
import com.alibaba.android.arouter.launcher.ARouter

class CommonInitializer: Initializer<Any> {
    /**
     *  如果该Initializer 需要在其他Initializer之后进行创建，
     *  重写该方法。如果不需要，则返回空即可
     */
    override fun dependencies(): List<Class<out Initializer<*>>> {
        // An empty list means no other Initializer has to run first.
        return emptyList()
    }

    /**
     * 创建对象。把创建的对象返回即可。
     */
    override fun create(context: Context): Any {
        // This must be stored before ARouter.init, because the cast on the next step reads it back
        // and requires an Application, or it throws ClassCastException.
        CommonInit.context = context

        //init arouter
        ARouter.init(CommonInit.context as Application)

        // The CommonInit object is returned as the initialized component.
        return CommonInit
    }
}
