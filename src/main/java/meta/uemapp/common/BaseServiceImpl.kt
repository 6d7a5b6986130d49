/*
 * Registers an empty base-service provider with ARouter under the route "/base/service".
 */
package meta.uemapp.common

import android.content.Context
import androidx.annotation.Keep
import com.alibaba.android.arouter.facade.annotation.Route

@Keep
@Route(path = "/base/service")
class BaseServiceImpl : BaseService {

    /**
     * No setup is needed, so the context ARouter passes is ignored.
     */
    override fun init(context: Context?) {
    }
}
