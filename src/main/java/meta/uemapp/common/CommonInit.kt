/*
 * Holds the process-wide context for code outside the Android components.
 */
package meta.uemapp.common

import android.annotation.SuppressLint
import android.content.Context

/**
 * 应用启动
 */
@SuppressLint("StaticFieldLeak")
object CommonInit {
    /**
     * Set only by CommonInitializer.create, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var context: Context
}
