/*
 * Reports an error through a Runnable: run writes the message and stack trace to the error log,
 * then, only when show is set, opens an alert on the activity that ActivityManager tracks as
 * current.
 */
package meta.mhelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import meta.uemapp.common.utils.ActivityManager;

public class LogHelper {
    /**
     * Logs an error (message and stack trace); with show, also shows it in a dialog on the current activity.
     */
    public static class DialogShowTask implements Runnable {
        public Throwable throwable;
        public String message;
        public boolean show;

        public DialogShowTask(Throwable throwable, String message, boolean show) {
            this.throwable = throwable;
            this.message = message;
            this.show = show;
        }

        @Override
        public void run() {
            // A null message is left out, leaving only the stack trace text.
            String text = (message == null ? "" : message + "\n") + Log.getStackTraceString(throwable);
            Log.e("LogHelper", text);
            if (!show) return;
            Activity activity = ActivityManager.getInstance().getCurrent().get();
            if (activity == null || activity.isFinishing()) return;
            // run may be called on any thread, so the dialog is built on the activity's UI thread;
            // a missing or finishing activity gets no dialog.
            activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                    .setTitle("错误")
                    .setMessage(text)
                    .setPositiveButton("确定", null)
                    .show());
        }
    }
}
