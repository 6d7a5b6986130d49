/*
 * Top-level helpers that send route navigation through ARouter and toasts through ToastUtils.
 */
package meta.uemapp.common.utils

import android.text.TextUtils
import android.widget.Toast
import androidx.annotation.StringRes
import com.alibaba.android.arouter.launcher.ARouter

fun aRouterJump(routerUrl: String) {
    // Navigates with no Context passed.
    ARouter.getInstance().build(routerUrl).navigation()
}

fun toast(msg: String?, toastLength: Int = Toast.LENGTH_SHORT) {
    // Empty as well as null messages are skipped here, so no blank toast is shown.
    if (TextUtils.isEmpty(msg)) return
    ToastUtils.showToast(msg, toastLength)
}

/**
 * Unlike the String overload, there is no empty check here: the resource id is passed straight on.
 */
fun toast(@StringRes msgId: Int, toastLength: Int = Toast.LENGTH_SHORT) {
    ToastUtils.showToast(msgId, toastLength)
}
