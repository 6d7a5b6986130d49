/*
 * Static helpers for the hybrid web pages: loosely typed JSON reads, path and URL strings, files,
 * unit conversion, images as data URLs, location and DES. Device actions first store a HashMap in
 * AppGlobal.cacheMap under the activity's toString() and a fixed request code, then start an
 * activity for that code. Each on...Result method takes the entry back out with takeCache, builds
 * a JsonObject and posts a callback script naming the stored hybirdName to the WebView. The entry
 * must exist before startActivityForResult and is removed by the first result, so each launch is
 * answered at most once. Crops chain: the camera or album result re-stores the same entry under
 * 21050 and starts the crop screen.
 */
package meta.mhelper;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import meta.uemapp.common.ImageSelectorService;
import meta.uemapp.common.MainService;
import meta.uemapp.gfga.appcode.AppConfig;
import meta.uemapp.gfga.appcode.AppGlobal;
import meta.uemapp.gfga.mcode.mlayactivity.MLayview;
import meta.uemapp.gfga.mcode.mlayactivity.MWebView;
import meta.uemapp.gfga.mcode.mlayactivity.MWebViewHybridInterface;

/**
 * The app's static helpers: strings, json, files, units, images, crypto, and the activity results
 * of the web bridge (cache entries keyed "%s_%s" of the activity and the request code).
 */
public class AppHelper {

    /** 读取json的字符串值，没有或为null时返回默认值 */
    public static String getJsonString(JsonObject json, String key, String def) {
        JsonElement e = json == null ? null : json.get(key);
        if (e == null || e.isJsonNull()) return def;
        // Primitives give their plain text, so the number 5 becomes "5", while objects and arrays
        // come back as JSON text instead of failing.
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** 读取json的整数值，true/false为1/0，无法转换时返回默认值 */
    public static int getJsonInt(JsonObject json, String key, int def) {
        JsonElement e = json == null ? null : json.get(key);
        if (e == null || !e.isJsonPrimitive()) return def;
        JsonPrimitive p = e.getAsJsonPrimitive();
        // Booleans are handled before any numeric parse, so true becomes 1 instead of falling back
        // to def.
        if (p.isBoolean()) return p.getAsBoolean() ? 1 : 0;
        try {
            // Numeric strings are parsed as double and cut toward zero, so " 3.9 " gives 3 and
            // "-2.5" gives -2; non-numeric text throws into the catch and yields def.
            return p.isNumber() ? p.getAsInt() : (int) Double.parseDouble(p.getAsString().trim());
        } catch (Exception ex) {
            return def;
        }
    }

    /** 读取json的小数值，无法转换时返回默认值 */
    public static double getJsonDouble(JsonObject json, String key, double def) {
        JsonElement e = json == null ? null : json.get(key);
        if (e == null || !e.isJsonPrimitive()) return def;
        try {
            // Gson also parses string primitives, so "2.5" gives 2.5; booleans and non-numeric
            // text throw and return def.
            return e.getAsDouble();
        } catch (Exception ex) {
            return def;
        }
    }

    /** 连接目录和文件名，中间只保留一个分隔符 */
    public static String joinPath(String dir, String name) {
        if (TextUtils.isEmpty(dir)) return name;
        if (TextUtils.isEmpty(name)) return dir;
        // Only the slashes at the joint are collapsed: ("/a/", "//b") gives "/a/b".
        return trimEnd(dir, "/") + "/" + trimStart(name, "/");
    }

    /** 读取文件从start开始最多length个字节，超出文件末尾时返回的数组较短 */
    public static byte[] readFileRange(File file, int start, int length) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            long available = raf.length() - start;
            // A start past the end makes available negative, so size clamps to 0 and an empty
            // array comes back; a 10-byte file read with start 8 and length 5 returns 2 bytes.
            int size = (int) Math.max(0, Math.min(length, available));
            byte[] data = new byte[size];
            raf.seek(start);
            raf.readFully(data);
            return data;
        }
    }

    /** 文件扩展名（不含点，不含查询参数），没有时为空字符串 */
    public static String getExtension(String path) {
        if (path == null) return "";
        int end = path.length();
        int q = path.indexOf('?');
        if (q >= 0) end = q;
        int h = path.indexOf('#');
        if (h >= 0 && h < end) end = h;
        // Query and fragment are cut first, whichever comes earlier, so "a/img.PNG?v=1.2" yields
        // "PNG" and the dot inside the query is ignored.
        path = path.substring(0, end);
        int dot = path.lastIndexOf('.');
        // A dot before the last slash belongs to a directory, so "dir.v1/file" has no extension.
        if (dot < 0 || dot < path.lastIndexOf('/')) return "";
        return path.substring(dot + 1);
    }

    /** 根据扩展名得到MIME类型，未知时为 * / * */
    public static String getMimeType(String path) {
        // The extension is lower-cased first, so "x.JPG" finds the same type as "x.jpg".
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(path).toLowerCase());
        return type == null ? "*/*" : type;
    }

    /** 去掉结尾的指定字符串 */
    public static String trimEnd(String s, String trim) {
        // An empty trim would leave s unchanged on every pass and never end the loop, so it
        // returns early; repeated copies are all removed, e.g. ("a//", "/") gives "a".
        if (s == null || TextUtils.isEmpty(trim)) return s;
        while (s.endsWith(trim)) s = s.substring(0, s.length() - trim.length());
        return s;
    }

    /** 去掉开头的指定字符串 */
    public static String trimStart(String s, String trim) {
        // Same rule as trimEnd from the front: ("//b", "/") gives "b".
        if (s == null || TextUtils.isEmpty(trim)) return s;
        while (s.startsWith(trim)) s = s.substring(trim.length());
        return s;
    }

    /** 读取url中的查询参数值，没有时为null */
    public static String getQueryParameter(String url, String name) {
        if (TextUtils.isEmpty(url)) return null;
        // Uri decodes the value, so "a?x=1%202" gives "1 2".
        return Uri.parse(url).getQueryParameter(name);
    }

    /** 去掉url中指定名称的查询参数 */
    public static String removeQueryParameter(String url, String name) {
        int q = url.indexOf('?');
        if (q < 0) return url;
        int h = url.indexOf('#', q);
        String fragment = h < 0 ? "" : url.substring(h);
        String query = h < 0 ? url.substring(q + 1) : url.substring(q + 1, h);
        StringBuilder sb = new StringBuilder();
        for (String pair : query.split("&")) {
            // Pairs match by exact name, with or without a value: for "id", both "id" and "id=3"
            // go but "idx=3" stays; empty pairs from "&&" are dropped too.
            if (pair.isEmpty() || pair.equals(name) || pair.startsWith(name + "=")) continue;
            sb.append(sb.length() == 0 ? "" : "&").append(pair);
        }
        // The '?' is written only when a pair remains and the fragment is kept:
        // "p?gfsnewlay=1#top" with gfsnewlay gives "p#top".
        return url.substring(0, q) + (sb.length() == 0 ? "" : "?" + sb) + fragment;
    }

    /** 第count次出现sub的位置加上offset，没有出现时为0 */
    public static int indexOfNth(String s, String sub, int offset, int count) {
        int index = -1;
        for (int i = 0; i < count; i++) {
            // Each search starts one past the last hit, so overlapping hits count;
            // indexOfNth("a/b/c", "/", 1, 2) finds the second slash at 3 and returns 4, and a
            // count of 0 or less skips the loop and returns offset - 1.
            index = s.indexOf(sub, index + 1);
            if (index < 0) return 0;
        }
        return index + offset;
    }

    /** 清空目录，deleteSelf为true时同时删除目录本身 */
    public static void clearDir(String dir, boolean deleteSelf) {
        if (TextUtils.isEmpty(dir)) return;
        File f = new File(dir);
        // listFiles is null for a missing path, a plain file or an unreadable directory, so those
        // go straight to the optional self-delete.
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                // Subdirectories are always removed whole, whatever deleteSelf says for the top
                // directory.
                if (child.isDirectory()) clearDir(child.getPath(), true);
                else child.delete();
            }
        }
        if (deleteSelf) f.delete();
    }

    /** 目录中所有文件的字节数 */
    public static long getDirSize(String dir) {
        if (TextUtils.isEmpty(dir)) return 0;
        File f = new File(dir);
        // A plain file returns its own length, which ends the recursion; a missing path lists null
        // and counts 0.
        if (f.isFile()) return f.length();
        long size = 0;
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) size += getDirSize(child.getPath());
        }
        return size;
    }

    /** sp转px */
    public static int sp2px(Context context, float sp) {
        // scaledDensity follows the user's font-size setting, so the same sp can give different
        // pixels than dp; 14sp at scaledDensity 3.0 is 42.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /** dp转px */
    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 10dp at
        // density 2.75 is 27.5 + 0.5, so 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** px转dp */
    public static int px2dp(Context context, int px) {
        // Divides instead of multiplying: 28px at density 2.75 is about 10.18, plus 0.5, cast to
        // 10.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** 位图转JPEG的data url，quality为0~1 */
    public static String toJpegDataUrl(Bitmap bitmap, double quality) {
        return toDataUrl(bitmap, Bitmap.CompressFormat.JPEG, "image/jpeg", quality);
    }

    /** 位图转PNG的data url */
    public static String toPngDataUrl(Bitmap bitmap, double quality) {
        // PNG is lossless, so Bitmap.compress ignores the quality here.
        return toDataUrl(bitmap, Bitmap.CompressFormat.PNG, "image/png", quality);
    }

    private static String toDataUrl(Bitmap bitmap, Bitmap.CompressFormat format, String mime, double quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // quality is clamped to 0..1 and then scaled to Bitmap's 0..100, so 0.8 gives 80, 1.5
        // gives 100 and -1 gives 0.
        bitmap.compress(format, (int) Math.round(Math.max(0, Math.min(1, quality)) * 100), out);
        // NO_WRAP keeps the base64 on one line, as a data URL needs.
        return "data:" + mime + ";base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** 缩放位图到width*height以内，type为1时保持比例且不放大，否则拉伸为width*height */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height, int type) {
        int w = width, h = height;
        if (type == 1) {
            // The scale is capped at 1 so images are never enlarged: 4000x3000 into a 1000x1000
            // box gives min(1, 0.25, 0.33) = 0.25, so 1000x750.
            double scale = Math.min(1.0, Math.min((double) width / bitmap.getWidth(), (double) height / bitmap.getHeight()));
            // At least 1 pixel per side, because createScaledBitmap rejects a zero width or
            // height.
            w = Math.max(1, (int) Math.round(bitmap.getWidth() * scale));
            h = Math.max(1, (int) Math.round(bitmap.getHeight() * scale));
        }
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    /** 最后已知位置{lng,lat}，没有位置时为null */
    public static JsonObject getLastLocation() {
        LocationManager lm = (LocationManager) AppGlobal.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        // Only enabled providers are listed and the newest fix by getTime wins; a provider denied
        // for missing permission throws SecurityException and is skipped, so without permission
        // the result is null.
        for (String provider : lm.getProviders(true)) {
            try {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        if (best == null) return null;
        JsonObject data = new JsonObject();
        data.addProperty("lng", best.getLongitude());
        data.addProperty("lat", best.getLatitude());
        return data;
    }

    /** 异常的堆栈文本 */
    public static String getStackTraceText(Throwable e) {
        if (e == null) return "";
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /** 输出调试信息 */
    public static void debugLog(String msg) {
        Log.d("MDebug", String.valueOf(msg));
    }

    /** DES解密（ECB，PKCS5填充），key为8字节 */
    public static byte[] desDecrypt(byte[] data, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"));
        return cipher.doFinal(data);
    }

    /** DES加密（ECB，PKCS5填充），key为8字节 */
    public static byte[] desEncrypt(byte[] data, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
        return cipher.doFinal(data);
    }

    /** 返回success，失败时提示msg */
    public static boolean toastIfFailed(String msg, boolean success) {
        if (!success) AppGlobal.showToast(msg);
        return success;
    }

    /** 按url的路径设置状态栏，全屏列表中未设置过的页面为全屏 */
    public static void applyPageStatusBar(MLayview layer, String url) {
        // Only a full-screen page for which needsStatusBar(url) is true gets the fullScreen
        // config; every other case applies the status bar by the url's path alone, so query and
        // fragment don't change which setting is used.
        if (AppConfig.isFullScreenPage(url) && layer.needsStatusBar(url)) {
            layer.setStatusBarConfig(url, "{\"fullScreen\":true}");
        } else {
            layer.applyStatusBar(Uri.parse(url).getPath());
        }
    }

    /** 图层已显示此url时重新显示该图层并返回true，不复用列表中的页面除外 */
    public static boolean showExistingLayer(MLayview layer, String url) {
        if (layer == null || layer.webView == null || TextUtils.isEmpty(url) || AppConfig.isNonReusePage(url)) return false;
        // gfsnewlay is stripped from the requested url before comparing, so "p?gfsnewlay=1" still
        // matches a layer showing "p"; any other difference in the query makes it a miss.
        if (!TextUtils.equals(layer.webView.getUrl(), removeQueryParameter(url, "gfsnewlay"))) return false;
        layer.showLayer(null, null, null);
        return true;
    }

    /** 支付宝支付，结果以消息31010发给该图层的WebView */
    public static void aiPay(MLayview layer, String payId, double amount, String remark, String hybirdName) {
        HashMap<String, Object> cache = new HashMap<>();
        cache.put("hybirdName", hybirdName);
        cache.put("webview", layer.webView);
        // One fixed key is used, not one per activity, so a second payment started before the
        // first result replaces the first one's WebView and hybirdName.
        AppGlobal.cacheMap.put("MWebViewHybridInterface_AiPay", cache);
        ARouter.getInstance().navigation(MainService.class).aiPay(layer.activity, payId, amount, remark);
    }

    /** 开始录制视频 */
    public static void startVideoRecord(String args, Activity activity) {
        // A null or empty args parses to null, and getJsonInt then falls back to 60 seconds.
        JsonObject arg = new Gson().fromJson(args, JsonObject.class);
        // The current milliseconds in the name keep consecutive recordings in the temp dir apart.
        String outputFileName = joinPath(AppGlobal.getTempDir(), "VID_" + System.currentTimeMillis() + ".mp4");
        HashMap<String, Object> cache = new HashMap<>();
        cache.put("hybirdName", "openVideoRecord2");
        cache.put("openArgs", args);
        cache.put("outputFileName", outputFileName);
        // Must be stored before startActivityForResult: onVideoRecordResult finds it by this
        // activity's toString() and 21100, so the result has to reach the same activity instance.
        AppGlobal.cacheMap.put(String.format("%s_%s", activity.toString(), 21100), cache);

        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, AppGlobal.toUri(outputFileName));
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, getJsonInt(arg, "maxSeconds", 60));
        // The grant flags let the camera app write to the EXTRA_OUTPUT uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, 21100);
    }

    /** 读取并移除启动时缓存的数据 */
    private static HashMap<String, Object> takeCache(Activity activity, int requestCode) {
        // remove, not get, so each result consumes its entry; a repeated or late result finds null
        // and the on...Result methods return with no callback.
        return AppGlobal.cacheMap.remove(String.format("%s_%s", activity.toString(), requestCode));
    }

    private static void callback(HashMap<String, Object> cache, Object data) {
        // Both the target WebView and the hybirdName for the script come from the same entry.
        MWebViewHybridInterface.postToWebView((WebView) cache.get("webview"),
                MWebViewHybridInterface.buildCallbackScript(String.valueOf(cache.get("hybirdName")), data));
    }

    /** 按打开参数(width/height/type/jpegRep)产生图片返回值 */
    private static JsonObject imageResult(Bitmap oldBitmap, String fileName, Object openArgs) {
        JsonObject openArg = new Gson().fromJson(openArgs == null ? null : openArgs.toString(), JsonObject.class);
        // Without openArgs every value falls back: an 8000x8000 box with type 1 keeps anything
        // smaller as it is, so a 4000x3000 photo stays 4000x3000.
        Bitmap newBitmap = scaleBitmap(oldBitmap, getJsonInt(openArg, "width", 8000), getJsonInt(openArg, "height", 8000), getJsonInt(openArg, "type", 1));
        JsonObject data = new JsonObject();
        data.addProperty("fileName", fileName);
        data.addProperty("width", newBitmap.getWidth());
        data.addProperty("height", newBitmap.getHeight());
        // jpegRep defaults to 1.0, which is JPEG quality 100.
        data.addProperty("data", toJpegDataUrl(newBitmap, getJsonDouble(openArg, "jpegRep", 1.0)));
        // Both bitmaps are recycled only after width, height and the data URL are taken from
        // newBitmap; recycling earlier would leave nothing to encode.
        oldBitmap.recycle();
        newBitmap.recycle();
        return data;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            // read returns -1 at the end of the stream, which stops the loop, and finally closes
            // the stream, so callers hand it over without closing it themselves.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** 启动裁剪界面，结果在21050中处理 */
    private static void startCrop(Activity activity, Uri source, HashMap<String, Object> cache, String outputFileName) {
        cache.put("outputFileName", outputFileName);
        // The same entry is re-stored under 21050 with the crop's output name, so onCropResult
        // reuses the original hybirdName and openArgs.
        AppGlobal.cacheMap.put(String.format("%s_%s", activity.toString(), 21050), cache);

        JsonObject openArg = new Gson().fromJson(String.valueOf(cache.get("openArgs")), JsonObject.class);
        Uri output = AppGlobal.toUri(outputFileName);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // An aspect ratio is requested only when both width and height are positive; width 300 and
        // height 200 send aspectX 300 and aspectY 200, a 3:2 frame.
        if (getJsonInt(openArg, "width", 0) > 0 && getJsonInt(openArg, "height", 0) > 0) {
            intent.putExtra("aspectX", getJsonInt(openArg, "width", 0));
            intent.putExtra("aspectY", getJsonInt(openArg, "height", 0));
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // The output uri is also set as ClipData so the grant flags apply to it and the crop app
        // may write the file.
        intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, output));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, 21050);
    }

    /** 拍照结果(21010) */
    public static void onCameraResult(Activity activity, int resultCode) {
        HashMap<String, Object> cache = takeCache(activity, 21010);
        // Any result other than RESULT_OK still removes the entry, so a cancelled capture leaves
        // nothing behind and gets no callback.
        if (cache == null || resultCode != Activity.RESULT_OK) return;
        String fileName = String.valueOf(cache.get("outputFileName"));
        callback(cache, imageResult(BitmapFactory.decodeFile(fileName), fileName, cache.get("openArgs")));
    }

    /** 拍照后裁剪(21020) */
    public static void onCameraCropResult(Activity activity, int resultCode) {
        HashMap<String, Object> cache = takeCache(activity, 21020);
        if (cache == null || resultCode != Activity.RESULT_OK) return;
        String fileName = String.valueOf(cache.get("outputFileName"));
        // The crop is written beside the photo: every ".jpg" in the name is replaced, so
        // "/tmp/IMG_1.jpg" becomes "/tmp/IMG_1_crop.jpg".
        startCrop(activity, AppGlobal.toUri(fileName), cache, fileName.replace(".jpg", "_crop.jpg"));
    }

    /** 相册选择结果(21030) */
    public static void onAlbumResult(Activity activity, int resultCode, Intent data) {
        HashMap<String, Object> cache = takeCache(activity, 21030);
        if (cache == null || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) return;
        try {
            // The picked content uri is decoded directly and its string becomes fileName; if
            // opening or decoding fails, the trace is printed and the page gets no callback.
            Bitmap bitmap = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(data.getData()));
            callback(cache, imageResult(bitmap, data.getData().toString(), cache.get("openArgs")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 相册选择后裁剪(21040) */
    public static void onAlbumCropResult(Activity activity, int resultCode, Intent data) {
        HashMap<String, Object> cache = takeCache(activity, 21040);
        if (cache == null || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) return;
        // Album crops take a fresh output name from AppGlobal.newImageFileName instead of a name
        // beside the source.
        startCrop(activity, data.getData(), cache, AppGlobal.newImageFileName());
    }

    /** 裁剪结果(21050) */
    public static void onCropResult(Activity activity, int resultCode) {
        HashMap<String, Object> cache = takeCache(activity, 21050);
        if (cache == null || resultCode != Activity.RESULT_OK) return;
        String fileName = String.valueOf(cache.get("outputFileName"));
        callback(cache, imageResult(BitmapFactory.decodeFile(fileName), fileName, cache.get("openArgs")));
    }

    /** 录音结果(21060) */
    public static void onRecorderResult(Activity activity, int resultCode, Intent data) {
        HashMap<String, Object> cache = takeCache(activity, 21060);
        if (cache == null || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) return;
        try {
            Uri uri = data.getData();
            byte[] bytes = readAll(activity.getContentResolver().openInputStream(uri));
            String type = activity.getContentResolver().getType(uri);
            JsonObject ret = new JsonObject();
            ret.addProperty("fileName", uri.toString());
            ret.addProperty("length", bytes.length);
            ret.addProperty("data", "data:" + (type == null ? "audio/*" : type) + ";base64," + Base64.encodeToString(bytes, Base64.NO_WRAP));
            callback(cache, ret);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 扫码结果(21070) */
    public static void onScanResult(Activity activity, int resultCode, Intent data) {
        HashMap<String, Object> cache = takeCache(activity, 21070);
        if (cache == null || resultCode != Activity.RESULT_OK || data == null) return;
        // The string extra "result" is passed as it is, and is null when the scanner did not set
        // it.
        callback(cache, data.getStringExtra("result"));
    }

    /** 相册多选结果(21080)，图片由openAlbumMul2_GetItem逐个读取 */
    public static void onAlbumMulResult(Activity activity, int resultCode, Intent data) {
        HashMap<String, Object> cache = takeCache(activity, 21080);
        if (cache == null || resultCode != Activity.RESULT_OK || data == null) return;
        List<String> files = ARouter.getInstance().navigation(ImageSelectorService.class).getImagePaths(data);
        HashMap<String, Object> result = new HashMap<>();
        result.put("openArgs", cache.get("openArgs"));
        result.put("selectdFiles", files);
        // The paths are kept with the open arguments under the activity key plus "_result", so
        // they outlive this callback; the page itself gets only the count and the path list.
        AppGlobal.cacheMap.put(String.format("%s_%s_result", activity.toString(), 21080), result);

        JsonArray names = new JsonArray();
        for (String f : files) names.add(f);
        JsonObject ret = new JsonObject();
        ret.addProperty("count", files.size());
        ret.add("files", names);
        callback(cache, ret);
    }

    /** 单文件选择结果(21091) */
    @SuppressWarnings("unchecked")
    public static void onSingleFileResult(Activity activity, Intent data) {
        HashMap<String, Object> cache = takeCache(activity, 21091);
        // Unlike the other handlers there is no resultCode check: a cancel arrives with null data
        // and passes null to the callback.
        if (cache == null || cache.get("valueCallback") == null) return;
        ((ValueCallback<Uri>) cache.get("valueCallback")).onReceiveValue(data == null ? null : data.getData());
    }

    /** 文件选择结果(21092)，取消时回传null */
    @SuppressWarnings("unchecked")
    public static void onFileChooserResult(Activity activity, int resultCode, Intent data) {
        HashMap<String, Object> cache = takeCache(activity, 21092);
        if (cache == null || cache.get("valueCallback") == null) return;
        // uris stays null on a cancel or an empty result, and the callback is still called,
        // because WebView waits for an answer to each file chooser before opening another.
        Uri[] uris = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            ClipData clip = data.getClipData();
            // Multiple picks come in ClipData; a single pick may set only getData, which is the
            // fallback.
            if (clip != null && clip.getItemCount() > 0) {
                uris = new Uri[clip.getItemCount()];
                for (int i = 0; i < uris.length; i++) uris[i] = clip.getItemAt(i).getUri();
            } else if (data.getData() != null) {
                uris = new Uri[]{data.getData()};
            }
        }
        ((ValueCallback<Uri[]>) cache.get("valueCallback")).onReceiveValue(uris);
    }

    /** 视频录制结果(21100) */
    public static void onVideoRecordResult(MWebView webView, int resultCode, Intent data) {
        // The entry is found through the WebView's layview activity, which must be the instance
        // that started the recording, since its toString() is part of the key.
        HashMap<String, Object> cache = takeCache(webView.layview.activity, 21100);
        if (cache == null || resultCode != Activity.RESULT_OK) return;
        try {
            File file = new File(String.valueOf(cache.get("outputFileName")));
            // 部分相机忽略EXTRA_OUTPUT，只返回视频的uri
            if (file.length() == 0 && data != null && data.getData() != null) {
                byte[] bytes = readAll(webView.getContext().getContentResolver().openInputStream(data.getData()));
                try (OutputStream out = new FileOutputStream(file)) {
                    out.write(bytes);
                }
            }
            JsonObject ret = new JsonObject();
            ret.addProperty("fileName", file.getPath());
            // length is read after any copy, so it reports the bytes actually in the file.
            ret.addProperty("length", file.length());
            MWebViewHybridInterface.postToWebView(webView, MWebViewHybridInterface.buildCallbackScript(String.valueOf(cache.get("hybirdName")), ret));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
