/*
 * Shows toasts by posting to a Handler on the main looper, so callers on any thread get the toast
 * created on the main thread.
 */
package meta.uemapp.common.utils

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import meta.uemapp.common.CommonInit

object ToastUtils {
    private val sHandler: Handler =
            Handler(Looper.getMainLooper())

    fun showToast(message: String?, duration: Int) {
        sHandler.post {
            // A null message shows nothing. Exceptions from creating the toast are printed, not
            // thrown.
            message?.let {
                try {
                    Toast.makeText(CommonInit.context, it, duration).show()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun showToast(msgId: Int, duration: Int) {
        sHandler.post {
            try {
                Toast.makeText(CommonInit.context, CommonInit.context.getString(msgId), duration).show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
