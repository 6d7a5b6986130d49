/*
 * Marker provider interface that the ARouter base service route implements.
 */
package meta.uemapp.common

import androidx.annotation.Keep
import com.alibaba.android.arouter.facade.template.IProvider

@Keep
interface BaseService: IProvider {
}
