/*
 * A progress dialog that Back and outside taps can't dismiss; a null message shows the default
 * loading text.
 */
package meta.uemapp.common.utils

import android.app.ProgressDialog
import android.content.Context

/**
 * 加载中对话框
 */
@Suppress("DEPRECATION")
class LoadingDialog(context: Context) : ProgressDialog(context) {

    init {
        setCancelable(false)
    }

    fun setMsg(msg: String?) {
        setMessage(msg ?: "加载中...")
    }
}
