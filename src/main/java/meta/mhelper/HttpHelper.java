/*
 * Runs blocking HTTP calls with HttpURLConnection and reports each outcome through an
 * OnProgressListener. requestAsync and saveImageToGalleryAsync hand the work to a shared pool of
 * five threads. request turns a 200 body into nothing, a String, a Bitmap, raw bytes or a
 * Gson-parsed object, depending on the class it is given. The download methods stream the body
 * either into a temporary file that is renamed once complete, or into a MediaStore entry that is
 * deleted on failure. Results, errors and progress pass through the notify helpers, which call the
 * listener directly or post it to the main looper when uiThread is true.
 */
package meta.mhelper;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import meta.uemapp.common.utils.ActivityManager;

public class HttpHelper {
    /**
     * Only onSuccess must be implemented; the other callbacks default to doing nothing. onSuccess
     * gets null from every download method and from request when no class is given.
     * onProgressChange receives the total bytes read so far, not a percentage.
     */
    public interface OnProgressListener {
        void onSuccess(Object data, HttpRequestConfig config);
        default void onError(int responseCode, Exception error, HttpRequestConfig config) {}
        default void onProgressChange(int totalSize) {}
        default void onContentLength(int contentLength) {}
    }

    /**
     * Shared by both async entry points, so at most five transfers run at once and later tasks
     * wait in the pool's unbounded queue.
     */
    public static final ExecutorService executor = Executors.newFixedThreadPool(5); // 线程池
    /**
     * Bound to the main looper; the notify helpers post to it when uiThread is true.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    // 异步请求
    @SuppressLint("NewApi")
    public static void requestAsync(String url, Object params,
                                    Class<?> clazz,
                                    HttpRequestConfig cg,
                                    OnProgressListener listener) {
        // request always notifies with uiThread false, so callbacks from this path run on the pool
        // thread and must switch threads themselves before touching views.
        executor.execute(() -> request(url, params, clazz, cg, listener));
    }

    // 异步下载文件
    public static void saveImageToGalleryAsync(String url, String filePath,
                                               HttpRequestConfig cg,
                                               OnProgressListener listener,
                                               boolean uiThread) {
        // Unlike requestAsync, the caller's uiThread flag is passed through, so callbacks can be
        // delivered on the main thread.
        executor.execute(() -> saveImageToGallery(url, filePath, cg, listener, uiThread));
    }


    /**
     * Reads the stream to the end and closes it. A read error is thrown on, so a broken body
     * reaches the caller's onError.
     */
    public static byte[] readBytes(InputStream inputStream,
                                   OnProgressListener listener,
                                   boolean uiThread) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int count;
        int progress = 0;
        try {
            while ((count = inputStream.read(data)) != -1) {
                buffer.write(data, 0, count);
                progress += count;
                // Fires only when the running total crosses a multiple of 100 KiB (102400 bytes).
                // For example, with 1024-byte reads the total goes from 101376 to 102400, and
                // 102400/102400 = 1 > 101376/102400 = 0, so onProgressChange(102400) is sent. A
                // single read that crosses several boundaries still notifies only once.
                if (progress / (1024 * 100) > (progress - count) / (1024 * 100) && listener != null) {
                    notifyProgress(listener, progress, uiThread);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                // The input stream is closed here even after a read error. Closing the
                // ByteArrayOutputStream has no effect, so toByteArray below still returns the
                // collected bytes.
                inputStream.close();
                buffer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return buffer.toByteArray();
    }

    public static void request(String url, Object params, Class<?> clazz,
                               HttpRequestConfig cg, OnProgressListener listener) {
        InputStream inputStream;
        OutputStream outputStream = null;
        HttpURLConnection conn = null;
        try {
            // cg is dereferenced here, so a null config throws inside the try and is reported
            // through the catch with code 0.
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoInput(true);
            conn.setRequestMethod(cg.method);
            conn.setConnectTimeout(cg.connectTimeout);
            conn.setReadTimeout(cg.readTimeout);
            conn.setUseCaches(false);
            // These headers go out on every method, GET included, whether or not a body is sent.
            conn.setRequestProperty("Accept", "*/*");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Charset", "utf-8");

            String paramsJson = null;
            // A GET never sends a body, so params are dropped for GET. A String is sent as it is
            // and any other object is serialized with Gson. An empty string leaves output
            // disabled.
            if (!"GET".equals(cg.method) && params != null) {
                if (params.getClass() == String.class) {
                    paramsJson = (String) params;
                } else {
                    paramsJson = new Gson().toJson(params);
                }
                if (paramsJson != null && paramsJson.length() > 0) {
                    // setDoOutput has to be set before connect(); once connected,
                    // HttpURLConnection rejects the change.
                    conn.setDoOutput(true);
                }
            }
            conn.connect();
            if (paramsJson != null && paramsJson.length() > 0) {
                outputStream = conn.getOutputStream();
                // getBytes() uses the platform default charset.
                outputStream.write(paramsJson.getBytes());
                outputStream.flush();
            }
            // Only exactly 200 counts as success; 201, 204 and redirects that are not followed all
            // take the error branch.
            int code = conn.getResponseCode();
            String message = conn.getResponseMessage();
            if (code == 200) {
                inputStream = conn.getInputStream();
                if (listener != null) {
                    // The Content-Length header is reported before any of the body is read;
                    // HttpURLConnection gives -1 when the length is unknown.
                    notifyContentLength(listener, conn.getContentLength(), false);
                }
                // With no target class, the body is never read and onSuccess gets null.
                if (clazz == null) {
                    if (listener != null) {
                        notifyResult(listener, null, cg, false);
                    }
                } else if (clazz == String.class) {
                    String strResult = null;
                    byte[] data = readBytes(inputStream, listener, false);
                    if (data != null) {
                        strResult = new String(data);
                    }
                    if (listener != null) {
                        notifyResult(listener, strResult, cg, false);
                    }
                } else if (clazz == Bitmap.class) {
                    // No progress callbacks on this path. BitmapFactory returns null for data it
                    // cannot decode, so onSuccess may receive a null bitmap.
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    if (listener != null) {
                        notifyResult(listener, bitmap, cg, false);
                    }
                } else {
// Json转对像
                    if (clazz == byte[].class) {
                        byte[] data = readBytes(inputStream, listener, false);
                        if (listener != null) {
                            notifyResult(listener, data, cg, false);
                        }
                    } else {
                        String strResult = null;
                        byte[] data = readBytes(inputStream, listener, false);
                        if (data != null) {
                            strResult = new String(data);
                        }
                        if (listener != null) {
                            // Parsing happens only when a listener exists. A Gson parse failure
                            // thrown here is caught below and reported as onError with code 0.
                            Object resultData = new Gson().fromJson(strResult, clazz);
                            notifyResult(listener, resultData, cg, false);
                        }
                    }
                }
            } else {
//request error
                if (listener != null) {
                    // The message holds the URL and the params as JSON (even for GET, where they
                    // were not sent). The server's status text is kept as the cause.
                    String msg = String.format("url:%s params:%s", url, new Gson().toJson(params));
                    Exception exp = new Exception(msg, new Exception(message));
                    notifyError(listener, code, exp, cg, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                String msg = String.format("url:%s params:%s", url, new Gson().toJson(params));
                Exception exp = new Exception(msg, e);
                notifyError(listener, 0, exp, cg, false);
            }
        } finally {
            // Runs on every path; the input stream is closed by readBytes on the paths that read
            // the body.
            if (conn != null) {
                conn.disconnect();
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    public static void downloadFileCompat(String url, String filePath,
                                          HttpRequestConfig cg,
                                          OnProgressListener listener,
                                          boolean uiThread) {
        // On Android 10 and later the file goes through MediaStore Downloads; older versions write
        // straight to filePath through downloadFile.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            InputStream inputStream;
            OutputStream outputStream = null;
            HttpURLConnection conn = null;
            ContentResolver resolver = null;
            Uri itemUri = null;
            try {
                // filePath must contain '/'; otherwise substring(0, -1) throws before any entry is
                // inserted, and the failure is reported as onError with code 0.
                String fileDir = filePath.substring(0, filePath.lastIndexOf('/'));
                String fileName = filePath.substring(filePath.lastIndexOf('/') + 1);
                File dir = new File(fileDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // The Context is taken from ActivityManager's current entry; if it yields null,
                // the call below throws and the catch reports it.
                Context context = ActivityManager.getInstance().getCurrent().get();
                ContentValues values = new ContentValues();
                values.put(MediaStore.Downloads.DISPLAY_NAME, fileName);
                values.put(MediaStore.Downloads.MIME_TYPE, cg.contentType);
                // Strictly greater than Q: on API 29 itself the full filePath goes into DATA. On
                // later versions only the file name from filePath is used, placed under a
                // subfolder of Downloads.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    values.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "MetaPhoto");
                } else {
                    values.put(MediaStore.Downloads.DATA, filePath);
                }

                resolver = context.getContentResolver();
                // The entry is created before the request is sent, so each failure branch below
                // has to delete it.
                itemUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);

                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setDoInput(true);
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(cg.connectTimeout);
                conn.setReadTimeout(cg.readTimeout);
                conn.setUseCaches(false);
                conn.setRequestProperty("Accept", "*/*");
                conn.setRequestProperty("Connection", "Keep-Alive");
                // Unlike downloadFile, no Content-Type header is set here.
                conn.connect();
                int code = conn.getResponseCode();
                String message = conn.getResponseMessage();
                if (code == 200) {
                    inputStream = conn.getInputStream();
                    if (listener != null) {
                        notifyContentLength(listener, conn.getContentLength(), uiThread);
                    }
                    outputStream = resolver.openOutputStream(itemUri);
                    byte[] data = new byte[1024];
                    int count;
                    int progress = 0;
                    while ((count = inputStream.read(data)) != -1) {
                        outputStream.write(data, 0, count);
                        progress += count;
                        // The same 100 KiB progress rule as in readBytes.
                        if (progress / (1024 * 100) > (progress - count) / (1024 * 100) && listener != null) {
                            notifyProgress(listener, progress, uiThread);
                        }
                    }
                    outputStream.flush();
                    outputStream.close();
                    if (listener != null) {
                        // Success carries no data; the file is reachable through the MediaStore
                        // entry.
                        notifyResult(listener, null, cg, uiThread);
                    }
                } else {
//Error
                    if (itemUri != null) resolver.delete(itemUri, null, null);
                    if (listener != null) {
                        String msg = String.format("url:%s", url);
                        Exception exp = new Exception(msg, new Exception(message));
                        notifyError(listener, code, exp, cg, uiThread);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The entry made before the request holds no complete file.
                if (itemUri != null) resolver.delete(itemUri, null, null);
                if (listener != null) {
                    String msg = String.format("url:%s", url);
                    Exception exp = new Exception(msg, e);
                    notifyError(listener, 0, exp, cg, uiThread);
                }
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            downloadFile(url, filePath, cg, listener, uiThread);
        }
    }

    public static void downloadFile(String url, String filePath,
                                    HttpRequestConfig cg,
                                    OnProgressListener listener,
                                    boolean uiThread) {
        InputStream inputStream;
        OutputStream outputStream = null;
        HttpURLConnection conn = null;
        try {
            // The body is written under filePath + ".downing", and only the rename at the end
            // gives the file its final name.
            String tempPath = filePath + ".downing";
            String fileDir = filePath.substring(0, filePath.lastIndexOf('/'));
            File dir = new File(fileDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(tempPath);
            // A temporary file left from an earlier attempt is deleted first so that createNewFile
            // can succeed.
            if (file.exists()) {
                file.delete();
            }
            boolean result = file.createNewFile();
            if (!result) {
                // Thrown inside the try, so it reaches the listener as onError with code 0.
                throw new Exception(String.format("创建输出文件失败:%s", filePath));
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoInput(true);
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(cg.connectTimeout);
            conn.setReadTimeout(cg.readTimeout);
            conn.setUseCaches(false);
            conn.setRequestProperty("Accept", "*/*");
            conn.setRequestProperty("Connection", "Keep-Alive");
            // The header is added only when no contentType is configured; a configured value adds
            // no Content-Type header at all.
            if (cg.contentType == null) {
                conn.setRequestProperty("Content-Type", "application/x-");
            }
            conn.connect();
            int code = conn.getResponseCode();
            String message = conn.getResponseMessage();
            if (code == 200) {
                inputStream = conn.getInputStream();
                if (listener != null) {
                    notifyContentLength(listener, conn.getContentLength(), uiThread);
                }
                outputStream = new FileOutputStream(file);
                byte[] data = new byte[1024];
                int count;
                int progress = 0;
                while ((count = inputStream.read(data)) != -1) {
                    outputStream.write(data, 0, count);
                    progress += count;
                    if (progress / (1024 * 100) > (progress - count) / (1024 * 100) && listener != null) {
                        notifyProgress(listener, progress, uiThread);
                    }
                }
                outputStream.flush();
                outputStream.close();
                // The rename runs only after the whole body has been written and flushed, so a
                // file under filePath means the download finished.
                file.renameTo(new File(filePath));
                if (listener != null) {
                    notifyResult(listener, null, cg, uiThread);
                }
            } else {
//Error
                if (listener != null) {
                    String msg = String.format("url:%s", url);
                    Exception exp = new Exception(msg, new Exception(message));
                    notifyError(listener, code, exp, cg, uiThread);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                String msg = String.format("url:%s", url);
                Exception exp = new Exception(msg, e);
                notifyError(listener, 0, exp, cg, uiThread);
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 保存到相册
    @SuppressLint("NewApi")
    public static void saveImageToGallery(String url, String filePath,
                                          HttpRequestConfig cg,
                                          OnProgressListener listener,
                                          boolean uiThread) {
        InputStream inputStream;
        OutputStream outputStream = null;
        HttpURLConnection conn = null;
        ContentResolver resolver = null;
        Uri itemUri = null;
        try {
            // Like downloadFileCompat, this needs a '/' in filePath, or the substring call throws
            // into the catch.
            String fileDir = filePath.substring(0, filePath.lastIndexOf('/'));
            String fileName = filePath.substring(filePath.lastIndexOf('/') + 1);

            File dir = new File(fileDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            Context context = ActivityManager.getInstance().getCurrent().get();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            // Every saved entry is labelled image/jpeg, whatever the server actually returns.
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // This path has no version check before the Q-only RELATIVE_PATH branch, which the
            // NewApi suppression above permits.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "MetaPhoto");
            } else {
                values.put(MediaStore.Images.Media.DATA, filePath);
            }

            resolver = context.getContentResolver();
            // The gallery entry exists before the download starts; the non-200 branch and the
            // catch both delete it.
            itemUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoInput(true);
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(cg.connectTimeout);
            conn.setReadTimeout(cg.readTimeout);
            conn.setUseCaches(false);
            conn.setRequestProperty("Accept", "*/*");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", "application/x-");
            conn.connect();
            int code = conn.getResponseCode();
            String message = conn.getResponseMessage();
            if (code == 200) {
                inputStream = conn.getInputStream();
                if (listener != null) {
                    notifyContentLength(listener, conn.getContentLength(), uiThread);
                }
                outputStream = resolver.openOutputStream(itemUri);
                byte[] data = new byte[1024];
                int count;
                int progress = 0;
                while ((count = inputStream.read(data)) != -1) {
                    outputStream.write(data, 0, count);
                    progress += count;
                    // The same 100 KiB progress rule as in readBytes.
                    if (progress / (1024 * 100) > (progress - count) / (1024 * 100) && listener != null) {
                        notifyProgress(listener, progress, uiThread);
                    }
                }
                outputStream.flush();
                outputStream.close();
                if (listener != null) {
                    notifyResult(listener, null, cg, uiThread);
                }
            } else {
//Error
                if (itemUri != null) resolver.delete(itemUri, null, null);
                if (listener != null) {
                    String msg = String.format("url:%s", url);
                    Exception exp = new Exception(msg, new Exception(message));
                    notifyError(listener, code, exp, cg, uiThread);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The entry made before the request holds no complete image.
            if (itemUri != null) resolver.delete(itemUri, null, null);
            if (listener != null) {
                String msg = String.format("url:%s", url);
                Exception exp = new Exception(msg, e);
                notifyError(listener, 0, exp, cg, uiThread);
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * When posted, the callback runs later on the main thread, after this worker may already have
     * disconnected; it receives only the captured values.
     */
    public static void notifyError(OnProgressListener listener, int responseCode, Exception error, HttpRequestConfig cg, boolean uiThread) {
        if (uiThread) {
            mainHandler.post(() -> listener.onError(responseCode, error, cg));
        } else {
            listener.onError(responseCode, error, cg);
        }
    }

    /**
     * With uiThread true the posts are queued in order on the main looper, so progress values
     * arrive in increasing order.
     */
    public static <T> void notifyProgress(OnProgressListener listener, int progress, boolean uiThread) {
        if (uiThread) {
            mainHandler.post(() -> listener.onProgressChange(progress));
        } else {
            listener.onProgressChange(progress);
        }
    }

    /**
     * Called once per successful response, always before any progress or result callback for that
     * response.
     */
    public static <T> void notifyContentLength(OnProgressListener listener, int contentLength, boolean uiThread) {
        if (uiThread) {
            mainHandler.post(() -> listener.onContentLength(contentLength));
        } else {
            listener.onContentLength(contentLength);
        }
    }

    /**
     * The result object is captured by the lambda and handed over as it is; no copy is made.
     */
    public static <T> void notifyResult(OnProgressListener listener, T result, HttpRequestConfig cg, boolean uiThread) {
        if (uiThread) {
            mainHandler.post(() -> listener.onSuccess(result, cg));
        } else {
            listener.onSuccess(result, cg);
        }
    }

}
