/*
 * Static hooks for HTTP request events that write to the Android log under the tag HttpHelper. On
 * failure, it builds one message from the exception's stack trace text, the code and the device
 * info, logs it, and then runs a LogHelper.DialogShowTask on the calling thread. The two progress
 * hooks only log the number they get. None of the three methods reads its listener argument.
 */
package app.permission;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import meta.mhelper.AppHelper;
import meta.mhelper.DeviceHelper;
import meta.mhelper.HttpHelper;
import meta.mhelper.HttpRequestConfig;
import meta.mhelper.LogHelper;
import meta.uemapp.gfga.appcode.AppGlobal;

public final class HttpFailureLogger {
    public static void logFailure(HttpHelper.OnProgressListener listener, int code, Exception exception, HttpRequestConfig config) {
        String errorMessage = AppHelper.getStackTraceText(exception);
        Application application = AppGlobal.getApplication();
        // device info is collected lazily on first use
        if (TextUtils.isEmpty(DeviceHelper.deviceId)) {
            DeviceHelper.init(application);
        }
        // The userId slot is always filled with null, so the message always shows the text "null"
        // there.
        String message = String.format("userId:%s code:%s message:%s deviceInfo:%s",
                null,
                code,
                errorMessage,
                DeviceHelper.deviceInfo);

        Log.d("HttpHelper", "onFaileure:" + message);

        // Passes true to the dialog task when the request config allows at least one retry; zero
        // or a negative count passes false.
        boolean hasRetries = config.retryCount > 0;

        new LogHelper.DialogShowTask(exception, message, hasRetries).run();
    }

    public static void logProgressChange(HttpHelper.OnProgressListener listener, int bytesWritten) {
        Log.d("HttpHelper", "onProgressChange" + bytesWritten);
    }

    public static void logProgressMax(HttpHelper.OnProgressListener listener, int maxProgress) {
        Log.d("HttpHelper", "onProgressSetMax" + maxProgress);
    }
}
