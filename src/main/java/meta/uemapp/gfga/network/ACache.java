/*
 * Wraps one named folder under the app cache directory; get creates the folder if it is missing
 * and returns a new wrapper on every call.
 */
package meta.uemapp.gfga.network;

import android.content.Context;

import java.io.File;

/**
 * 缓存目录（应用 cache 目录下的一个文件夹）
 */
public class ACache {

    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static ACache get(Context ctx, String cacheName) {
        File dir = new File(ctx.getCacheDir(), cacheName);
        if (!dir.exists()) dir.mkdirs();
        return new ACache(dir);
    }
}
