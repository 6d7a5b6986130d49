/*
 * Small static helpers for building text, checking a file path and logging a throwable's stack
 * trace under the tag StringUtil.
 */
package common.util.text.helper;

import android.util.Log;

import java.io.File;

public final class StringUtil {
    /** Appends the parts to builder and returns the whole text. */
    public static String join(StringBuilder builder, Object... parts) {
        for (Object part : parts) builder.append(part);
        return builder.toString();
    }

    public static boolean isFileExists(String path) {
        // A null path gives false instead of throwing.
        return path != null && new File(path).exists();
    }

    public static void logException(Throwable e) {
        Log.e("StringUtil", Log.getStackTraceString(e));
    }

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }
}
