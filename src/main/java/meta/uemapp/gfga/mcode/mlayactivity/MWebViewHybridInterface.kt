package meta.uemapp.gfga.mcode.mlayactivity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Build
import android.os.Message
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity

import meta.uemapp.gfga.R
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.zxing.activity.CaptureActivity
import com.permissionx.guolindev.PermissionX
import com.permissionx.guolindev.request.ExplainScope
import com.permissionx.guolindev.request.ForwardScope
import com.alibaba.android.arouter.launcher.ARouter

import app.permission.HttpFailureLogger

import common.util.text.helper.StringUtil

import java.io.File
import java.nio.charset.StandardCharsets

import meta.helper.StepService
import meta.mhelper.AppHelper
import meta.mhelper.DeviceHelper
import meta.mhelper.HttpHelper
import meta.mhelper.HttpRequestConfig
import meta.mhelper.PermissionHelper
import meta.uemapp.common.ImageSelectorService
import meta.uemapp.common.mvvm.v.BaseFrameActivity
import meta.uemapp.common.utils.ActivityManager
import meta.uemapp.gfga.activity.WebActivity
import meta.uemapp.gfga.appcode.AppConfig
import meta.uemapp.gfga.appcode.AppGlobal
import meta.uemapp.gfga.appcode.AudioPlayer
import meta.uemapp.gfga.appcode.AudioRecorder
import meta.uemapp.gfga.dialog.PermissionSettingDialog
import meta.uemapp.gfga.network.UserRepository
import meta.uemapp.gfga.util.AppUtil
import meta.uemapp.gfga.wxapi.WxApi

class MWebViewHybridInterface(@JvmField var layview: MLayview) {

    /**
     * Sends a native command instead of a script: what selects the action and obj carries a
     * JsonObject whose hybirdName names the originating call. webView.handler is null while the
     * view is detached; in that case the send throws and the caller's catch absorbs it.
     */
    fun sendCommand(what: Int, obj: Any?) {
        val msg = Message()
        msg.what = what
        msg.obj = obj
        layview.webView.handler.sendMessage(msg)
    }

    /**
     * Reuses a layer that is already shown before creating one. The current layer instance is
     * tried first, then the previous layer, and a new layer is made only when neither accepts the
     * url. url must be non-null by this point, because both branches apply !!.
     */
    fun showLay(url: String?) {
        if (AppHelper.showExistingLayer(layview.getInstance(), url)) return
        if (AppHelper.showExistingLayer(layview.previousLayer, url)) return
        // On API 26 and later the page opens in a new layer; older versions load it into the
        // current layer. In both cases the gfsnewlay query parameter is removed first, so the
        // opened url no longer carries it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layview.showInNewLayer(AppHelper.removeQueryParameter(url!!, "gfsnewlay"))
        } else {
            layview.show(AppHelper.removeQueryParameter(url!!, "gfsnewlay"))
        }
    }

    fun downloadImage(url: String?) {
        // The saved name is the last segment of the parsed path, so a query string never becomes
        // part of it: a url whose path is /a/b/pic.jpg is saved as pic.jpg in the picture
        // directory. A path ending in / gives an empty name, and a url with no path throws at
        // uri.path!!.
        val uri = Uri.parse(url)

        // 拼接保存路径
        val savePath = AppGlobal.getPictureDir() +
                File.separator +
                uri.path!!.substring(uri.path!!.lastIndexOf("/") + 1)

        // 下载并保存图片
        HttpHelper.saveImageToGalleryAsync(url, savePath,
            HttpRequestConfig(),
            object : HttpHelper.OnProgressListener {
                // Runs after the file is written. Scanning savePath makes the new image visible to
                // media queries before the success toast appears, and a failure in either step is
                // only printed.
                override fun onSuccess(data: Any?, config: HttpRequestConfig?) {
                    try {
                        AppGlobal.scanMediaFile(savePath)
                        AppGlobal.showToast("保存成功")
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }

                // Progress and failure events only go to HttpFailureLogger, with this listener as
                // context; nothing about this download is reported back to the page.
                override fun onContentLength(len: Int) {
                    HttpFailureLogger.logProgressMax(this, len)
                }

                override fun onError(code: Int, e: java.lang.Exception?, config: HttpRequestConfig?) {
                    HttpFailureLogger.logFailure(this, code, e, config)
                }

                override fun onProgressChange(bytesWritten: Int) {
                    HttpFailureLogger.logProgressChange(this, bytesWritten)
                }
            }, true
        )
    }

    /**
     * Sends no answer to the page. The download starts only from the block passed to
     * requestPermissionsOnUi with WRITE_EXTERNAL_STORAGE, and any error while asking is logged
     * through StringUtil.
     */
    @JavascriptInterface
    fun albumSaveImage(url: String) {
        try {
            // 申请权限
            PermissionHelper.requestPermissionsOnUi(
                layview.activity,
                listOf<String>(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ),
                null,
            ) {
                // 下载图片
                downloadImage(url)
            }

        } catch (e: Exception) {
            StringUtil.logException(e)
        }
    }

    @JavascriptInterface
    fun appLogout() {
        // Reads the current activity from ActivityManager's weak reference and exits through
        // UserRepository only while that activity is still alive. With no live activity the call
        // does nothing.
        val activity = ActivityManager.getInstance().current.get()
        if (activity != null) {
            Log.i("login_test", "Login_test2")
            UserRepository.getInstance().exit()
        }
    }

    @JavascriptInterface
    fun audioGetFileData(args: String?): String? {
        // Synchronous variant that returns the recorded bytes straight to the caller as a data URL
        // string. With no recording the Base64 part is empty, so the result is just the
        // data:audio/mp3;base64, prefix; an exception returns an empty string instead.
        try {
            val audiodata = AudioRecorder.readRecordedBytes()
            val b64 = if (audiodata == null) "" else Base64.encodeToString(audiodata, Base64.NO_WRAP)
            return "data:audio/mp3;base64," + b64
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return ""
    }

    @JavascriptInterface
    fun audioGetFileData3(args: String?) {
        try {
            // 解析参数
            val arg = Gson().fromJson(args, JsonObject::class.java)
            // start defaults to 0 and length to 10 * 1024 * 1024 = 10485760 bytes, so a page that
            // omits both receives at most the first 10 MiB of the recording per call.
            val start = AppHelper.getJsonInt(arg, "start", 0)
            val length = AppHelper.getJsonInt(arg, "length", 10 * 1024 * 1024)
            var audiodata: ByteArray? = null
            try {
                // A missing file or a failed read leaves audiodata null, and that is still
                // answered: data becomes JSON null and length 0. A callback is sent unless the
                // argument parsing itself fails.
                val file = File(AudioRecorder.outputPath)
                if (file.exists()) {
                    audiodata = AppHelper.readFileRange(file, start, length)
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            // 产生返回值
            val data = JsonObject()
            data.addProperty("data", if (audiodata != null) Base64.encodeToString(audiodata, Base64.NO_WRAP) else null)
            data.addProperty("start", start)
            // length reports the bytes actually read, not the requested length, so a caller
            // reading in ranges can advance start by it. For example, a first call with start 0
            // that reads 10485760 bytes is followed by start 10485760.
            data.addProperty("length", audiodata?.size ?: 0)
            // 调用
            val js = buildCallbackScript("audioGetFileData2", data)
            sendToWeb(js)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 获取录音文件的base64数据
     */
    @JavascriptInterface
    fun audioGetFileData3_AudioBase64() {
        try {
            // Unlike audioRecordStop3, the data field already includes the data URL prefix, and
            // missing audio gives the bare prefix rather than null. Duration and length from
            // AudioRecorder are sent alongside to audioGetFileData2_AudioBase64.
            val audiodata = AudioRecorder.readRecordedBytes()
            val b64 = if (audiodata == null) "" else Base64.encodeToString(audiodata, Base64.NO_WRAP)
            val data = JsonObject()
            data.addProperty("data", "data:audio/mp3;base64," + b64)
            data.addProperty("duration", AudioRecorder.readDuration())
            data.addProperty("length", AudioRecorder.getRecordingLength())
            val js = buildCallbackScript("audioGetFileData2_AudioBase64", data)
            sendToWeb(js)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun audioGetFileLength3() {
        try {
            val data = JsonObject()
            // Reports only the recording length, under the callback name audioGetFileLength2.
            // Combined with audioGetFileData3's start and length, this lets the file be read in
            // ranges.
            data.addProperty("length", AudioRecorder.getRecordingLength())
            val js = buildCallbackScript("audioGetFileLength2", data)
            sendToWeb(js)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun audioPause() {
        try {
            // 暂停播放器
            if (AudioPlayer.player != null) {
                if (AudioPlayer.player.isPlaying()) AudioPlayer.player.pause()
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun audioPlay(audioUrl: String?) {
        try {
            // Playback of the given url is handed to AudioPlayer; errors are only printed, so the
            // page receives no failure signal.
            AudioPlayer.play(audioUrl)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun audioRecordStart(maxSeconds: Int): String? {
        try {
            // A maxSeconds of 0 or below falls back to 60, so 0 and -5 both record for up to 60
            // seconds while 30 stays 30. The recorder's own result string is returned directly, or
            // an empty string on failure.
            return AudioRecorder.startRecording(if (maxSeconds <= 0) 60 else maxSeconds)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return ""
    }

    @JavascriptInterface
    fun audioRecordStart3(args: String?) {
        // The whole start sequence lives inside the permission block. Parsing args, starting with
        // maxSeconds (default 60 when absent) and answering audioRecordStart2 all happen only
        // after storage and audio permissions are requested. No fallback for values of 0 or below
        // is applied here.
        try {
            // 申请权限
            PermissionHelper.requestPermissionsOnUi(
                layview.activity,
                listOf<String>(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO,
                ),
                null,
            ) {
                // 解析参数
                val arg = Gson().fromJson(args, JsonObject::class.java)
                // 开始录音
                AudioRecorder.startRecording(AppHelper.getJsonInt(arg, "maxSeconds", 60))
                // 调用
                val js = buildCallbackScript("audioRecordStart2", null)
                // With null args, buildCallbackScript produces callback() with no argument, so the
                // page learns only that startRecording was called.
                sendToWeb(js)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun audioRecordStop(): String? {
        try {
            // Returns whatever stopRecording returns directly to the caller, or an empty string
            // when stopping throws.
            return AudioRecorder.stopRecording()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return ""
    }

    @JavascriptInterface
    fun audioRecordStop3() {
        try {
            // 结束录音
            AudioRecorder.stopRecording()

            // 数据
            val audiodata = AudioRecorder.readRecordedBytes()
            // stopRecording runs before the read, so the bytes are those of the finished
            // recording. Here missing audio gives data null, and the prefix is sent separately as
            // srcHeader rather than joined to data.
            val b64 = if (audiodata == null) null else Base64.encodeToString(audiodata, Base64.NO_WRAP)

            // 产生返回值
            val data = JsonObject()
            data.addProperty("data", b64)
            data.addProperty("duration", AudioRecorder.readDuration())
            data.addProperty("length", AudioRecorder.getRecordingLength())
            data.addProperty("srcHeader", "data:audio/mp3;base64,")

            // 调用
            val js = buildCallbackScript("audioRecordStop2", data)
            sendToWeb(js)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun audioResume() {
        try {
            // 继续播放
            if (AudioPlayer.player != null) {
                // Resumes without checking the play state whenever the player is non-null; after
                // audioStop has released and cleared it, this does nothing.
                AudioPlayer.player.start()
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun audioStop() {
        try {
            // 停止播放器
            if (AudioPlayer.player != null) {
                // The order matters: stop only while playing, then release the player, then clear
                // the shared field. Clearing it last means audioPause and audioResume see null
                // instead of touching a released player.
                if (AudioPlayer.player.isPlaying()) AudioPlayer.player.stop()
                AudioPlayer.player.release()
                AudioPlayer.player = null
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Every script answer in this class funnels through here, so all callbacks reach this layer's
     * WebView as a 31060 message.
     */
    fun sendToWeb(js: String) {
        postToWebView(layview.webView, js)
    }

    @JavascriptInterface
    fun decodeData(text: String?): String? {
        try {
            if (!TextUtils.isEmpty(text)) {
                // Empty or null text skips decryption and returns null. Otherwise text is
                // Base64-decoded, passed with the constant-derived key to AppHelper.desDecrypt and
                // read as UTF-8. Any failure logs the input under TAG and also returns null.
                val key = Base64.decode("ocewbYVbtmE=", Base64.NO_WRAP)
                // 解码数据
                val data = AppHelper.desDecrypt(Base64.decode(text, Base64.NO_WRAP), key)
                // 转为字符串
                return String(data, StandardCharsets.UTF_8)
            }
        } catch (e: java.lang.Exception) {
            Log.d(TAG, "decodeData:" + text)
            e.printStackTrace()
        }
        return null
    }

    @JavascriptInterface
    fun decodeData2(text: String?) {
        try {
            // text_decode starts empty, so empty input or a failed decryption still produces a
            // callback carrying the JSON string "". A decrypted value that begins with { and ends
            // with } is passed as raw JSON rather than as a quoted string.
            var text_decode = ""
            try {
                if (!TextUtils.isEmpty(text)) {
                    val key = Base64.decode("ocewbYVbtmE=", Base64.NO_WRAP)
                    // 解码数据
                    val data = AppHelper.desDecrypt(Base64.decode(text, Base64.NO_WRAP), key)
                    // 转为字符串
                    text_decode = String(data, StandardCharsets.UTF_8)
                }
            } catch (e: java.lang.Exception) {
                Log.d(TAG, "decodeData2:" + text)
                e.printStackTrace()
            }

            // 调用
            sendToWeb(buildCallbackScript("decodeData2", text_decode))
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun encodeData(text: String?): String? {
        try {
            // Reverse of decodeData: the text is turned into UTF-8 bytes, run through desEncrypt
            // with the same key, then Base64-encoded with NO_WRAP so the result is a single line.
            // A null text fails at !! and the catch returns null.
            val key = Base64.decode("ocewbYVbtmE=", Base64.NO_WRAP)
            // 编码数据
            val data = AppHelper.desEncrypt(text!!.toByteArray(StandardCharsets.UTF_8), key)
            // base64编码
            return Base64.encodeToString(data, Base64.NO_WRAP)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return null
    }

    @JavascriptInterface
    fun encodeData2(text: String?) {
        try {
            // Same encryption as encodeData, but the answer goes through encodeData2.callback. A
            // null text or any failure sends no callback at all.
            val key = Base64.decode("ocewbYVbtmE=", Base64.NO_WRAP)
            // 编码数据
            val data = AppHelper.desEncrypt(text!!.toByteArray(StandardCharsets.UTF_8), key)
            // base64编码
            val text_encode = Base64.encodeToString(data, Base64.NO_WRAP)
            // 调用
            sendToWeb(buildCallbackScript("encodeData2", text_encode))
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun exitApp() {
        // Kills this process at once by its own pid, so no activity lifecycle callbacks run and
        // the page gets no reply.
        android.os.Process.killProcess(android.os.Process.myPid())
    }

    /**
     * 启动相册选择
     */
    fun startAlbumPick(openArgs: String?) {
        // 缓存打开的方式
        val cache = HashMap<String, Any?>()
        // The picker and camera entries share one shape. hybirdName, the WebView and openArgs are
        // cached under "<activity.toString()>_<code>", for example "SomeActivity@1a2b_21030", and
        // the same code goes to startActivityForResult so the two can be matched by key. A second
        // pick before the first returns overwrites the entry.
        cache["hybirdName"] = "openAlbum3"
        cache["webview"] = layview.webView
        cache["openArgs"] = openArgs
        AppGlobal.cacheMap.put(String.format("%s_%s", layview.activity.toString(), 21030), cache)
        // 启动选择界面
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        layview.activity.startActivityForResult(intent, 21030)
    }

    /**
     * 启动相册选择（裁剪）
     */
    fun startAlbumCropPick(openArgs: String?) {
        // 缓存打开的方式
        val cache = HashMap<String, Any?>()
        // Same flow as startAlbumPick, but cached as openAlbumCrop3 under request code 21040, so
        // it is kept apart from the plain album entry.
        cache["hybirdName"] = "openAlbumCrop3"
        cache["webview"] = layview.webView
        cache["openArgs"] = openArgs
        AppGlobal.cacheMap.put(String.format("%s_%s", layview.activity.toString(), 21040), cache)
        // 启动选择界面
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        layview.activity.startActivityForResult(intent, 21040)
    }

    @JavascriptInterface
    fun getAndroidId() {
        try {
            // 调用
            val js = buildCallbackScript("getAndroidId", DeviceHelper.getAndroidId(layview.activity))
            sendToWeb(js)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun getAppCompanyCode(): String? {
        try {
            // Returned synchronously from AppConfig; the result is null only if reading it throws.
            return AppConfig.companyCode
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return null
    }

    @JavascriptInterface
    fun getAppIcon() {
        try {
            val icon = AppGlobal.getApplication().getDrawable(R.mipmap.ic_launcher)!!
            System.out.println("Drawable转Bitmap")
            // The launcher icon is drawn into a fixed 96 x 96 bitmap whatever its own size,
            // because setBounds stretches the drawable to the canvas. An icon reporting
            // PixelFormat.OPAQUE uses RGB_565 without alpha; anything else gets ARGB_8888 so
            // transparency is kept.
            val desiredWidth = 96
            val desiredHeight = 96
            //drawable转bitmap
            val bitmap = if (icon.opacity != PixelFormat.OPAQUE) {
                Bitmap.createBitmap(desiredWidth, desiredHeight, Bitmap.Config.ARGB_8888)
            } else {
                Bitmap.createBitmap(desiredWidth, desiredHeight, Bitmap.Config.RGB_565)
            }
            val canvas = Canvas(bitmap)
            icon.setBounds(0, 0, desiredWidth, desiredHeight)
            icon.draw(canvas)
            // toPngDataUrl with 1.0 returns a string, which buildCallbackScript JSON-quotes for
            // getAppIcon.callback.
            val bytes = AppHelper.toPngDataUrl(bitmap, 1.0)
            // 调用
            val js = buildCallbackScript("getAppIcon", bytes)
            sendToWeb(js)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun getAppName() {
        try {
            // Reads the app name and posts it from the UI thread; calling postToWebView on
            // layview.webView takes the same path as sendToWeb.
            layview.activity.runOnUiThread {
                // 调用
                val js = buildCallbackScript("getAppName", layview.activity.getString(R.string.app_name))
                postToWebView(layview.webView, js)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun getAppVersion2() {
        try {
            // 调用
            val js = buildCallbackScript("getAppVersion2", DeviceHelper.getAppVersion(layview.activity))
            sendToWeb(js)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun getCacheSize2() {
        try {
            // 调用
            val js = buildCallbackScript("getCacheSize2", AppHelper.getDirSize(layview.activity.cacheDir.path))
            sendToWeb(js)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun getCacheWebFilesSize() {
        try {
            // 调用
            val js = buildCallbackScript("getCacheWebFilesSize", AppHelper.getDirSize(AppGlobal.getCacheWebDir()))
            sendToWeb(js)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun getDefaultPage() {
        try {
            // 调用
            val js = buildCallbackScript("getDefaultPage", AppConfig.baseUrl)
            sendToWeb(js)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun getDeviceId() {
        try {
            // 调用
            val js = buildCallbackScript("getDeviceId", DeviceHelper.getDeviceHash(layview.activity))
            sendToWeb(js)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun getIMEI() {
        try {
            // 调用
            val js = buildCallbackScript("getIMEI", "")
            sendToWeb(js)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun getLngLat2() {
        // When ensureLocationPermissions returns false nothing is sent, so getLngLat2.callback
        // fires only when that check passes. The value sent is whatever AppHelper.getLastLocation
        // returns.
        try {
            // 检查权限
            if (PermissionHelper.ensureLocationPermissions(layview.activity)) {
                // 调用
                val js = buildCallbackScript("getLngLat2", AppHelper.getLastLocation())
                sendToWeb(js)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun getMac() {
        try {
            // 调用
            val js = buildCallbackScript("getMac", DeviceHelper.getMacAddress(layview.activity))
            sendToWeb(js)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun getOSVersion2() {
        try {
            // 调用
            val js = buildCallbackScript("getOSVersion2", Build.VERSION.RELEASE)
            sendToWeb(js)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun getPhoneInfo2() {
        try {
            // 获取硬件信息
            val serial = Build.SERIAL
            val serial_or_id = if (TextUtils.isEmpty(serial)) DeviceHelper.getAndroidId(layview.activity) else serial

            // 产生返回值（字符串以“，”分割）
            val version_app = DeviceHelper.getAppVersion(layview.activity) // app版本号
            val version_os = Build.VERSION.RELEASE // 操作系统版本号
            val machine_code = serial_or_id // 机器码
            val imei = "" // imei
            val manufacturer = Build.BRAND // 厂商
            val product = Build.MODEL // 型号
            val android_id = DeviceHelper.getAndroidId(layview.activity) // 系统id
            val mac = DeviceHelper.getMacAddress(layview.activity) // mac地址
            // Eight fields are joined by commas in a fixed order: app version, OS version, machine
            // code, imei, brand, model, Android ID, MAC. imei is always empty, so the fourth field
            // shows as two adjacent commas, e.g.
            // 2.1.0,13,abc123,,Brand,Model,abc123,02:00:00:00:00:00. A value that itself contains
            // a comma would shift every later field.
            val text = version_app + "," + version_os + "," + machine_code + "," +
                    imei + "," + manufacturer + "," + product + "," + android_id + "," + mac

            // 调用
            val js = buildCallbackScript("getPhoneInfo2", text)
            sendToWeb(js)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun getReturnValue(code: Int): String? {
        return null
    }

    @JavascriptInterface
    fun getUUIDString2() {
        try {
            // 判断是否确认了隐私协议
            val privacyPolicyAgreed = AppGlobal.getPref("confirmPrivacyPolicy").equals("true")

            // 赋值返回值
            var ret: String? = null
            if (privacyPolicyAgreed) {
                val serial = Build.SERIAL
                // Uses the same serial-or-Android-ID choice as getPhoneInfo2's machine code.
                ret = if (TextUtils.isEmpty(serial)) DeviceHelper.getAndroidId(layview.activity) else serial
            }

            // 调用
            val js = buildCallbackScript("getUUIDString2", ret)
            sendToWeb(js)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun getWindowHistory() {
        try {
            // 构建命令行
            val cmdArgs = JsonObject()
            // This method sends no script itself; its only output is command 31050 tagged
            // getWindowHistory.
            cmdArgs.addProperty("hybirdName", "getWindowHistory")
            // 发送命令
            sendCommand(31050, cmdArgs)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun getWxId(): String? {
        // Returns the configured app id string resource synchronously.
        return AppGlobal.getApplication().getString(R.string.WECHAT_APPID)
    }

    /**
     * 开始选择相册（多选）
     */
    fun startMultiAlbumPick(openArgs: String?) {
        // 缓存打开的方式
        val cache = HashMap<String, Any?>()
        // Cached as openAlbumMul2 under 21080. openAlbumMul2_GetItem later reads the matching key
        // with a _result suffix to find the picked files.
        cache["hybirdName"] = "openAlbumMul2"
        cache["webview"] = layview.webView
        cache["openArgs"] = openArgs
        AppGlobal.cacheMap.put(String.format("%s_%s", layview.activity.toString(), 21080), cache)

        // 启动选择界面
        val arg = Gson().fromJson(openArgs, JsonObject::class.java)
        // The selector is looked up through ARouter by its service interface and is given
        // imageCount from openArgs, defaulting to 9. The cast throws when the host activity is not
        // an AppCompatActivity.
        ARouter.getInstance().navigation(ImageSelectorService::class.java).show(layview.activity as AppCompatActivity, 21080, AppHelper.getJsonInt(arg, "imageCount", 9))
    }

    @JavascriptInterface
    fun hhDoctor_CallAdult(text: String) {
        // 空实现
    }

    @JavascriptInterface
    fun hhDoctor_CallChild(text: String?) {
        // 空实现
    }

    /**
     * 开始声音录制
     */
    fun startSoundRecorder() {
        // 缓存打开的方式
        val cache = HashMap<String, Any?>()
        // Cached as openAudio under 21060, with no openArgs entry.
        cache["hybirdName"] = "openAudio"
        cache["webview"] = layview.webView
        AppGlobal.cacheMap.put(String.format("%s_%s", layview.activity.toString(), 21060), cache)
        // 启动录音界面
        val intent = Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION)
        // RECORD_SOUND_ACTION hands recording to whichever app handles that action; its result
        // comes back under request code 21060.
        layview.activity.startActivityForResult(intent, 21060)
    }

    /**
     * 开始相机拍摄
     */
    fun startCameraCapture(openArgs: String?) {
        // 创建要保存的照片名
        val outputFileName = AppGlobal.newImageFileName()
        // 缓存打开的方式
        val cache = HashMap<String, Any?>()
        // outputFileName is cached with the other fields because the image goes to the location
        // given in EXTRA_OUTPUT. The cached name is the only record of that location once this
        // method returns.
        cache["hybirdName"] = "openCamera3"
        cache["webview"] = layview.webView
        cache["openArgs"] = openArgs
        cache["outputFileName"] = outputFileName
        AppGlobal.cacheMap.put(String.format("%s_%s", layview.activity.toString(), 21010), cache)

        // 启动照相界面
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, AppGlobal.toUri(outputFileName))
        // From API 24, the grant flags give the receiving camera app temporary read and write
        // access to the URI from AppGlobal.toUri for this intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 授予临时读写权限
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }
        layview.activity.startActivityForResult(intent, 21010)
    }

    /**
     * 开始相机拍摄（裁剪）
     */
    fun startCameraCropCapture(openArgs: String?) {
        // 创建要保存的照片名
        val outputFileName = AppGlobal.newImageFileName()
        // 缓存打开的方式
        val cache = HashMap<String, Any?>()
        // Identical to startCameraCapture except for hybirdName openCameraCrop3 and request code
        // 21020.
        cache["hybirdName"] = "openCameraCrop3"
        cache["webview"] = layview.webView
        cache["openArgs"] = openArgs
        cache["outputFileName"] = outputFileName
        AppGlobal.cacheMap.put(String.format("%s_%s", layview.activity.toString(), 21020), cache)

        // 启动照相界面
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, AppGlobal.toUri(outputFileName))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 授予临时读写权限
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }
        layview.activity.startActivityForResult(intent, 21020)
    }

    /**
     * Builds the explanation dialog that PermissionX shows through scope.showRequestReasonDialog.
     * The agree button reads as forwarding to settings and the other button as cancel.
     */
    fun onExplainRationale(scope: ExplainScope, permissions: List<String?>?, beforeRequest: Boolean) {
        val message = layview.activity.getString(R.string.permission_read_headsculpt_head_image_title)
        val dialog = PermissionSettingDialog(layview.activity, message, permissions)
        dialog.agreeText = layview.activity.getString(R.string.forward_to_settings)
        dialog.notAgreeText = layview.activity.getString(R.string.permission_cancel)
        scope.showRequestReasonDialog(dialog)
    }

    /**
     * PermissionX calls this for permissions that stay denied; the dialog it passes to
     * showForwardToSettingsDialog carries the forward message and the denied list.
     */
    fun onForwardToSettings(scope: ForwardScope, deniedList: List<String?>?) {
        val message = layview.activity.getString(R.string.permission_read_headsculpt_head_image_forward_message)
        scope.showForwardToSettingsDialog(PermissionSettingDialog(layview.activity, message, deniedList, false))
    }

    /**
     * 摄像头和读取存储权限请求
     * @param permissionListener
     */
    fun requestCameraStoragePermission(permissionListener: PermissionGrantedListener.PermissionListener?) {
        // 请求摄像头和读取存储权限
        PermissionX.init(layview.activity as FragmentActivity)
            .permissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
            .explainReasonBeforeRequest()
            .onExplainRequestReason { scope, deniedList, beforeRequest ->
                onExplainRationale(scope, deniedList, beforeRequest)
            }
            .onForwardToSettings { scope, deniedList ->
                onForwardToSettings(scope, deniedList)
            }
            .request { allGranted, _, _ ->
                if (allGranted && permissionListener != null) {
                    // The granted branch requires both a full grant and a non-null listener. Any
                    // other outcome, including a full grant with a null listener, shows the 未授权
                    // toast. PermissionX.init casts the activity to FragmentActivity, and the
                    // open* entries call this method inside runOnUiThread.
                    permissionListener.onPermissionGranted()
                } else {
                    AppGlobal.showToast("未授权")
                }
            }
    }

    @JavascriptInterface
    fun openAlbum3(args: String?) {
        try {
            // The listener holds off the picker until CAMERA and READ_EXTERNAL_STORAGE are
            // granted. The request is moved to the UI thread because this method runs on the
            // JavaScript bridge thread.
            val listener = PermissionGrantedListener.PermissionListener { startAlbumPick(args) }

            // 在主线程中处理权限请求
            layview.activity.runOnUiThread(Runnable { requestCameraStoragePermission(listener) })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 图像裁剪
     *
     * @param args
     */
    @JavascriptInterface
    fun openAlbumCrop3(args: String?) {
        try {
            // Same permission flow as openAlbum3, ending in the crop picker under request code
            // 21040.
            val listener = PermissionGrantedListener.PermissionListener { startAlbumCropPick(args) }

            // 在主线程中处理权限请求
            layview.activity.runOnUiThread(Runnable { requestCameraStoragePermission(listener) })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only WRITE_EXTERNAL_STORAGE is requested here, unlike the camera and read permissions of
     * openAlbum3; args go to startMultiAlbumPick unparsed.
     */
    @JavascriptInterface
    fun openAlbumMul2(args: String) {
        try {
            // 申请权限
            PermissionHelper.requestPermissionsOnUi(
                layview.activity,
                listOf<String>(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ),
                null,
            ) {
                // 启动选择界面
                startMultiAlbumPick(args)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun openAlbumMul2_GetItem(args: String?) {
        try {
            // 解析参数
            val arg = Gson().fromJson(args, JsonObject::class.java)
            // index defaults to 0, so an empty argument object fetches the first picked file.
            val index = AppHelper.getJsonInt(arg, "index", 0)

            // 从缓存中读取数据
            val cache = AppGlobal.getCache(
                String.format(
                    "%s_%s_result",
                    layview.activity.toString(),
                    21080
                )
            )
            // With no cached result for this activity and code, the call returns silently and
            // sends no callback.
            if (cache == null) return

            // 从缓存中读取数据
            val openArgs = cache["openArgs"]!!.toString()
            // openArgs must be present (!!) and selectdFiles must be a list of paths. openArgs is
            // parsed again so the options given when opening serve as second-level defaults.
            val selectdFiles = cache["selectdFiles"] as List<String?>?

            // 打开参数可以当做默认值
            val openArg = Gson().fromJson(openArgs, JsonObject::class.java)

            // 产生返回值
            if (index >= 0 && index < selectdFiles!!.size) {
                // Each option is resolved in three steps: this call's arg, then the openArg from
                // opening, then a fixed default. For example, with arg {"index":1} and openArgs
                // {"width":800}, width is 800, height 8000, type 1 and jpegRep 1.0.
                val oldBitmap = BitmapFactory.decodeFile(selectdFiles[index])
                val newBitmap = AppHelper.scaleBitmap(
                    oldBitmap,
                    AppHelper.getJsonInt(arg, "width", AppHelper.getJsonInt(openArg, "width", 8000)),
                    AppHelper.getJsonInt(arg, "height", AppHelper.getJsonInt(openArg, "height", 8000)),
                    AppHelper.getJsonInt(arg, "type", AppHelper.getJsonInt(openArg, "type", 1))
                )
                val data = JsonObject()
                data.addProperty("index", index)
                data.addProperty("fileName", selectdFiles[index])
                data.addProperty("width", newBitmap.width)
                data.addProperty("height", newBitmap.height)
                data.addProperty(
                    "data",
                    AppHelper.toJpegDataUrl(newBitmap, AppHelper.getJsonDouble(
                        arg, "jpegRep", AppHelper.getJsonDouble(openArg, "jpegRep", 1.0)))
                )
                // Both bitmaps are recycled only after data already holds the encoded JPEG,
                // because the encoding reads newBitmap.
                oldBitmap.recycle()
                newBitmap.recycle()
                val js = buildCallbackScript("openAlbumMul2_GetItem", data)
                sendToWeb(js)
            } else {
                // An index outside 0 until selectdFiles.size shows a toast with the index and
                // sends no callback.
                AppGlobal.showToast("参数错误：$index")
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Asks for RECORD_AUDIO and storage, then startSoundRecorder launches the recorder intent;
     * this call sends no reply to the page.
     */
    @JavascriptInterface
    fun openAudio() {
        try {
            // 申请权限
            PermissionHelper.requestPermissionsOnUi(
                layview.activity,
                listOf<String>(
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                ),
                null
            ) { this.startSoundRecorder() }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun openBrowser(url: String?) {
        try {
            // Opens url in whatever app handles ACTION_VIEW. With no such app, or an unusable url,
            // the exception is logged through StringUtil.
            val intent = Intent()
            intent.setAction(Intent.ACTION_VIEW)
            val contentUrl = Uri.parse(url)
            intent.setData(contentUrl)
            layview.activity.startActivity(intent)
        } catch (e: Exception) {
            StringUtil.logException(e)
        }
    }

    @JavascriptInterface
    fun openBrowser2(url: String?) {
        try {
            // 使用系统浏览器打开网页
            val uri = Uri.parse(url)
            // Same ACTION_VIEW launch as openBrowser, built with the two-argument Intent
            // constructor.
            val intent = Intent(Intent.ACTION_VIEW, uri)
            layview.activity.startActivity(intent)
        } catch (e: Exception) {
            StringUtil.logException(e)
        }
    }

    @JavascriptInterface
    fun openCamera3(args: String?) {
        try {
            // After CAMERA and READ_EXTERNAL_STORAGE are granted, startCameraCapture runs with the
            // page's args under request code 21010.
            val listener = PermissionGrantedListener.PermissionListener { startCameraCapture(args) }

            // 在主线程中处理权限请求
            layview.activity.runOnUiThread(Runnable { requestCameraStoragePermission(listener) })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun openCameraCrop3(args: String?) {
        try {
            // Crop variant of openCamera3, using request code 21020.
            val listener = PermissionGrantedListener.PermissionListener { startCameraCropCapture(args) }

            // 在主线程中处理权限请求
            layview.activity.runOnUiThread(Runnable { requestCameraStoragePermission(listener) })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun openKeyboardActivity(url: String?, data: String?, keyBoardEnabled: Boolean) {
        val activity = layview.activity
        // openWebPage starts an activity, so it is posted to the UI thread; a null activity makes
        // the call do nothing.
        activity?.runOnUiThread(Runnable { openWebPage(activity, url, data, keyBoardEnabled) })
    }

    /**
     * 打开新的页面层
     *
     * @param url
     */
    @JavascriptInterface
    fun openLay(url: String?) {
        val activity = layview.activity
        // Layer changes touch views, so showLay is posted to the UI thread instead of running on
        // the bridge thread.
        activity?.runOnUiThread(Runnable { showLay(url) })
    }

    /**
     * 开始扫码
     */
    fun startScan() {
        // 缓存打开的方式
        val cache = HashMap<String, Any?>()
        // Cached as openScan2 under 21070. CaptureActivity is started explicitly by class, so the
        // scan screen is always this app's own.
        cache["hybirdName"] = "openScan2"
        cache["webview"] = layview.webView
        AppGlobal.cacheMap.put(String.format("%s_%s", layview.activity.toString(), 21070), cache)
        // 启动扫码界面
        val intent = Intent(layview.activity, CaptureActivity::class.java)
        layview.activity.startActivityForResult(intent, 21070)
    }

    @JavascriptInterface
    fun openScan2() {
        try {
            // 申请权限
            PermissionHelper.requestPermissionsOnUi(
                layview.activity,
                listOf<String>(Manifest.permission.CAMERA),
                null
            ) { // 启动扫码界面
                // The scanner opens only from the CAMERA permission block.
                startScan()
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun openVideoRecord2(args: String) {
        // activity is captured once, so the permission block hands the same activity to
        // startVideoRecord; args are passed on unparsed.
        val activity = layview.activity
        try {
            // 申请权限
            PermissionHelper.requestPermissionsOnUi(
                activity,
                listOf<String>(
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO,
                ),
                null
            ) {
                // 录制视频
                AppHelper.startVideoRecord(args, activity)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun openVideoRecord2_GetFileContent(args: String?) {
        try {
            // 解析参数
            val arg = Gson().fromJson(args, JsonObject::class.java)
            // fileName defaults to an empty string, start to 0 and length to 10485760 bytes, as in
            // audioGetFileData3.
            val fileName = AppHelper.getJsonString(arg, "fileName", "")
            val start = AppHelper.getJsonInt(arg, "start", 0)
            val length = AppHelper.getJsonInt(arg, "length", 10 * 1024 * 1024)
            // Only the videos recorded into the temp folder are read back.
            if (!MWebViewDownLoadListener.isInsideDir(AppGlobal.getTempDir(), fileName!!)) return

            // 获取待返回的数据
            val data = AppHelper.readFileRange(File(fileName), start, length)

            // 产生返回值
            val ret = JsonObject()
            // length echoes the bytes actually read, and srcHeader stays separate from data, so
            // consecutive ranges can be joined before the prefix is added.
            ret.addProperty("data", Base64.encodeToString(data, Base64.NO_WRAP))
            ret.addProperty("start", start)
            ret.addProperty("length", data.size)
            ret.addProperty("srcHeader", "data:video/mp4;base64,")

            // 调用
            val js = buildCallbackScript("openVideoRecord2_GetFileContent", ret)
            sendToWeb(js)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun permissionRequest(args: String?) {
        try {
            // 缓存打开的方式
            val cache = HashMap<String, Any?>()
            // Unlike the picker entries, the cache key uses the literal prefix MainActivity. That
            // gives one shared entry, "MainActivity_21120", which each new request overwrites; the
            // permission names are forwarded unparsed in command 31090.
            cache["hybirdName"] = "permissionRequest"
            cache["webview"] = layview.webView
            AppGlobal.cacheMap.put(String.format("%s_%s", "MainActivity", 21120), cache)
            // 构建命令行
            val cmdArgs = JsonObject()
            cmdArgs.addProperty("hybirdName", "permissionRequest")
            cmdArgs.addProperty("permissions", args)
            // 发送命令
            sendCommand(31090, cmdArgs)
        } catch (e: java.lang.Exception) {
            // Errors reach the user as a toast with the exception message rather than only as a
            // stack trace.
            AppGlobal.showToast(e.message)
        }
    }

    @JavascriptInterface
    fun removeCache() {
        try {
            // 构建命令行
            val cmdArgs = JsonObject()
            // removeCache and removeCache2 send the same command 31070 and differ only in
            // hybirdName, so any difference between them depends on that field alone.
            cmdArgs.addProperty("hybirdName", "removeCache")
            // 发送命令
            sendCommand(31070, cmdArgs)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun removeCache2() {
        try {
            // 构建命令行
            val cmdArgs = JsonObject()
            cmdArgs.addProperty("hybirdName", "removeCache2")
            // 发送命令
            sendCommand(31070, cmdArgs)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun removeCacheWebFiles() {
        try {
            // 清空缓存的网页文件
            AppHelper.clearDir(AppGlobal.getCacheWebDir(), false)

            // 调用
            sendToWeb(buildCallbackScript("removeCacheWebFiles", null))
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only enableCheckLegalDomain is recognised: a value above 0 enables the check, 0 or below
     * disables it, and the key appears in the reply only when the value changed. For example, with
     * the check off, {"enableCheckLegalDomain":1} turns it on and replies
     * {"enableCheckLegalDomain":true,"msg":"设置完成"}; repeating the call replies with msg only.
     */
    @JavascriptInterface
    fun setAppConfig(text: String?) {
        try {
            // 解析参数
            val arg = Gson().fromJson(text, JsonObject::class.java)

            // 产生返回值
            val data = JsonObject()

            // 是否启用合法域名检查
            if (arg.has("enableCheckLegalDomain")) {
                // 设置新值
                val newEnabled: Boolean = AppHelper.getJsonInt(arg, "enableCheckLegalDomain", 0) > 0
                // 判断是否变化
                if (newEnabled != AppConfig.legalDomainCheckEnabled) {
                    // 使新值生效
                    AppConfig.legalDomainCheckEnabled = newEnabled
                    // 返回新值
                    data.addProperty("enableCheckLegalDomain", newEnabled)
                }
            }

            // 设置完成的提示
            data.addProperty("msg", "设置完成")

            // 调用
            sendToWeb(buildCallbackScript("setAppConfig", data))
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun setFullScreenAndStatusBarColor(value: String?) {
        val activity: Activity? = layview.activity
        // Status bar changes are posted to the UI thread. applyFullScreen passes the WebView's
        // current url together with value to setStatusBarConfig.
        activity?.runOnUiThread(Runnable { applyFullScreen(value) })
    }

    fun applyFullScreen(value: String?) {
        layview.setStatusBarConfig(layview.webView.url, value)
    }

    @JavascriptInterface
    fun setStatusBarHeight() {
        val activity = layview.activity
        // Only a BaseFrameActivity provides getStatusBarHeight, so other hosts get no reply. The
        // height is passed through px2dp before it is sent.
        if (activity != null && activity is BaseFrameActivity<*>) {
            activity.runOnUiThread {
                try {
                    // 调用
                    val js = buildCallbackScript("setStatusBarHeight", AppHelper.px2dp(activity, activity.getStatusBarHeight()))
                    sendToWeb(js)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    @JavascriptInterface
    fun setVideoFullScreenLandscape(args: String?) {
        try {
            // 构建命令行
            val cmdArgs = Gson().fromJson(args, JsonObject::class.java)
            cmdArgs.addProperty("hybirdName", "setVideoFullScreenLandscape")
            // 发送命令
            sendCommand(31080, cmdArgs)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun showWelfareDialog(value: String?) {
        val activity = ActivityManager.getInstance().getCurrent().get()!!
        Log.i("welfare", value!!)
        activity.runOnUiThread(Runnable { })
    }

    /**
     * Each step call opens a fresh StepDb, runs one query, closes db inside also and then returns
     * the query result, so no database stays open between calls.
     */
    @JavascriptInterface
    fun stepDeleteNotTodayRecord2() {
        try {
            // 删除今天以外的记录
            StepService.StepDb().run { deleteNotTodayRecords().also { db.close() } }
            // 调用
            sendToWeb(buildCallbackScript("stepDeleteNotTodayRecord2", null))
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun stepGetStepRecord2() {
        try {
            // 产生返回值
            val data = JsonObject()
            // The result of getRecords() is turned into text with toString before it is put into
            // the reply object.
            data.addProperty("data", StepService.StepDb().run { getRecords().also { db.close() } }.toString())
            // 调用
            sendToWeb(buildCallbackScript("stepGetStepRecord2", data))
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun stepGetTodayCount2() {
        try {
            // 产生返回值
            val data = JsonObject()
            data.addProperty("count", StepService.StepDb().run { getTodayCount().also { db.close() } })
            // 调用
            sendToWeb(buildCallbackScript("stepGetTodayCount2", data))
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun stepIsSupport2() {
        try {
            // 产生返回值
            val data = JsonObject()
            // The isSupport flag is the return value of StepService.start, so asking for support
            // also calls start on the service.
            data.addProperty("isSupport", StepService.start(layview.activity))
            // 调用
            sendToWeb(buildCallbackScript("stepIsSupport2", data))
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun test(args: String?) {
        try {
            // Echoes args back to test.callback, which shows buildCallbackScript's string rule:
            // {"a":1} arrives as an object, while hello arrives as the string "hello".
            sendToWeb(buildCallbackScript("test", args))
        } catch (e: java.lang.Exception) {
            AppGlobal.showToast("返回值" + e.message)
        }
    }

    @JavascriptInterface
    fun wxOpenMini() {
        try {
            // 打开微信小程序
            WxApi.openMiniProgram("YOUR_MINI_PROGRAM_ID", "", 0)
        } catch (e: java.lang.Exception) {
            StringUtil.logException(e)
        }
    }

    @JavascriptInterface
    fun wxOpenMini2(userName: String, path: String, type: Int) {
        try {
            // 打开微信小程序
            WxApi.openMiniProgram(userName, path, type)
        } catch (e: java.lang.Exception) {
            StringUtil.logException(e)
        }
    }

    /**
     * JSON form of wxOpenMini2, with userName and path defaulting to empty and type to 0.
     */
    @JavascriptInterface
    fun wxOpenMini3(args: String?) {
        try {
            // 解析参数
            val arg = Gson().fromJson(args, JsonObject::class.java)
            // 打开微信小程序
            WxApi.openMiniProgram(
                AppHelper.getJsonString(arg, "userName", ""),
                AppHelper.getJsonString(arg, "path", ""),
                AppHelper.getJsonInt(arg, "type", 0)
            )
        } catch (e: java.lang.Exception) {
            StringUtil.logException(e)
        }
    }

    @JavascriptInterface
    fun wxPay(payId: String, amount: Double, remark: String) {
        try {
            // 构建参数json
            val argsJson = JsonObject()
            argsJson.addProperty("payId", payId)
            argsJson.addProperty("amount", amount)
            argsJson.addProperty("remark", remark)

            // 缓存数据
            val cache = HashMap<String, Any?>()
            // All three wxPay variants store under the single key MWebViewHybridInterface_WxPay.
            // Only the latest request's hybirdName, WebView and argsJson remain, and argsJson is
            // kept as text.
            cache["hybirdName"] = "wxPay"
            cache["webview"] = layview.webView
            cache["argsJson"] = argsJson.toString()
            AppGlobal.cacheMap.put("MWebViewHybridInterface_WxPay", cache)

            // 发送微信支付请求
            WxApi.pay(payId, amount, remark)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun wxPay2(argsJson: String) {
        try {
            // 缓存数据
            val cache = HashMap<String, Any?>()
            cache["hybirdName"] = "wxPay2"
            cache["webview"] = layview.webView
            // The raw JSON is cached before it is parsed, so the entry exists even when parsing or
            // the payment call then throws.
            cache["argsJson"] = argsJson
            AppGlobal.cacheMap.put("MWebViewHybridInterface_WxPay", cache)

            // 解析参数
            val arg = Gson().fromJson(argsJson, JsonObject::class.java)

            // 发送微信支付请求
            WxApi.pay(
                AppHelper.getJsonString(arg, "payId", ""),
                AppHelper.getJsonDouble(arg, "amount", 0.0),
                AppHelper.getJsonString(arg, "remark", "")
            )
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun wxPay3(argsJson: String) {
        try {
            // Unlike wxPay2, the whole parsed object goes to payByJson, so the field names are
            // read by WxApi rather than here.
            Log.i("mlay-JavascriptInterface", "wxPay3")

            // 缓存数据
            val cache = HashMap<String, Any?>()
            cache["hybirdName"] = "wxPay3"
            cache["webview"] = layview.webView
            cache["argsJson"] = argsJson
            AppGlobal.cacheMap.put("MWebViewHybridInterface_WxPay", cache)

            // 解析参数
            val arg = Gson().fromJson(argsJson, JsonObject::class.java)

            // 发送微信支付请求
            WxApi.payByJson(arg)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun wxShareImage(shareType: Int, url: String, title: String, description: String) {
        try {
            WxApi.shareImage(shareType, url, title, description)
        } catch (e: java.lang.Exception) {
            StringUtil.logException(e)
        }
    }

    @JavascriptInterface
    fun wxShareImage2(args: String?) {
        try {
            // 解析参数
            val arg = Gson().fromJson(args, JsonObject::class.java)

            // JSON form of wxShareImage, with shareType defaulting to 1 and the text fields to
            // empty strings.
            WxApi.shareImage(
                AppHelper.getJsonInt(arg, "shareType", 1),
                AppHelper.getJsonString(arg, "url", ""),
                AppHelper.getJsonString(arg, "title", ""),
                AppHelper.getJsonString(arg, "description", "")
            )
        } catch (e: java.lang.Exception) {
            StringUtil.logException(e)
        }
    }

    @JavascriptInterface
    fun wxShareText(shareType: Int, content: String, description: String) {
        try {
            WxApi.shareText(shareType, content, description)
        } catch (e: Exception) {
            StringUtil.logException(e)
        }
    }

    @JavascriptInterface
    fun wxShareText2(args: String?) {
        try {
            // 解析参数
            val arg = Gson().fromJson(args, JsonObject::class.java)

            // JSON form of wxShareText, with shareType defaulting to 1 and content and description
            // to empty strings.
            WxApi.shareText(
                AppHelper.getJsonInt(arg, "shareType", 1),
                AppHelper.getJsonString(arg, "content", ""),
                AppHelper.getJsonString(arg, "description", "")
            )
        } catch (e: java.lang.Exception) {
            StringUtil.logException(e)
        }
    }

    @JavascriptInterface
    fun wxShareUrl(shareType: Int, url: String, title: String, description: String, urlThumb: String) {
        try {
            WxApi.shareUrl(shareType, url, title, description, urlThumb)
        } catch (e: java.lang.Exception) {
            StringUtil.logException(e)
        }
    }

    @JavascriptInterface
    fun wxShareUrl2(args: String?) {
        try {
            // 解析参数
            val arg = Gson().fromJson(args, JsonObject::class.java)

            // JSON form of wxShareUrl, with shareType defaulting to 1 and url, title, description
            // and urlThumb to empty strings.
            WxApi.shareUrl(
                AppHelper.getJsonInt(arg, "shareType", 1),
                AppHelper.getJsonString(arg, "url", ""),
                AppHelper.getJsonString(arg, "title", ""),
                AppHelper.getJsonString(arg, "description", ""),
                AppHelper.getJsonString(arg, "urlThumb", "")
            )
        } catch (e: java.lang.Exception) {
            StringUtil.logException(e)
        }
    }

    @JavascriptInterface
    fun aiPay(payId: String, amount: Double, remark: String) {
        try {
            // Passes the current layer instance and, as the last argument, the literal name of
            // this entry point, aiPay or aiPay2.
            AppHelper.aiPay(layview.getInstance(), payId, amount, remark, "aiPay")
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun aiPay2(argsJson: String) {
        try {
            val arg = Gson().fromJson(
                argsJson,
                JsonObject::class.java
            )

            // JSON form of aiPay, with payId and remark defaulting to empty and amount to 0.0.
            AppHelper.aiPay(
                layview.getInstance(),
                AppHelper.getJsonString(arg, "payId", ""),
                AppHelper.getJsonDouble(arg, "amount", 0.0),
                AppHelper.getJsonString(arg, "remark", ""),
                "aiPay2"
            )
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    companion object {

        @JvmStatic
        fun openWebPage(activity: Activity?, url: String?, data: String?, keyBoardEnabled: Boolean) {
            try {
                // toShopUrl converts the url first, and an empty result opens nothing. Otherwise
                // WebActivity receives url, data and keyBoardEnabled as extras. A null url or
                // activity throws at !! and the error is only printed.
                val keyboardUrl = AppUtil.toShopUrl(url!!)
                if (!TextUtils.isEmpty(keyboardUrl)) {
                    // 显示键盘界面
                    val intent = Intent(activity, WebActivity::class.java)
                    intent.putExtra("url", keyboardUrl)
                    intent.putExtra("data", data)
                    intent.putExtra("keyBoardEnabled", keyBoardEnabled)
                    activity!!.startActivity(intent)
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }

        /**
         * The returned script calls window.frm.<funcName>.callback only when window.frm, that
         * entry and its callback all exist. A page that has not registered the handler therefore
         * ignores the reply instead of raising a script error.
         */
        @JvmStatic
        fun buildCallbackScript(funcName: String?, args: Any?): String {
            // 追加返回值
            var text = ""
            // A String that starts with { and ends with } is inserted raw as JSON; any other
            // string is JSON-quoted, and other objects are serialised by Gson. For example,
            // ("getAppName", "Demo") yields callback("Demo"), a JsonObject holding length 0 yields
            // callback({"length":0}), and null yields callback(). Only the first and last
            // characters are checked.
            if (args == null) {
                // 无参数时回调参数为空
            } else if (args is String) {
                // 起始字符为{且结尾为}时按json字符串原样传递，否则转为json
                text = if (args.length >= 2 && args.startsWith("{") && args.endsWith("}"))
                    args else Gson().toJson(args)
            } else {
                // 对象转为json
                text = Gson().toJson(args)
            }
            // 回调H5
            return String.format(
                "if(window.frm && window.frm.%s && window.frm.%s.callback) window.frm.%s.callback(%s);",
                funcName, funcName, funcName, text
            )
        }

        @JvmStatic
        fun postToWebView(webView: WebView, script: String?) {
            // 通过 WebView 的 Handler 投递脚本
            val msg = Message()
            // Scripts use what 31060, which keeps them apart from the command codes sent by
            // sendCommand; the script text travels as msg.obj.
            msg.what = 31060
            msg.obj = script
            webView.handler.sendMessage(msg)
        }

        /**
         * Log tag used by decodeData and decodeData2 when they record a failed input.
         */
        private const val TAG = "JavascriptInterface"
    }
}
