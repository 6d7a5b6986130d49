/*
 * Calls the methods of the frm bridge object as a page script would and reads each answer from the
 * callback script posted back to the web view. A bridge call that starts another activity is
 * checked through its request code and intent; the result is delivered to MainActivity with
 * callOnActivityResult, after which the bridge answers the page. File outputs are found in
 * AppGlobal's cache under "<activity>_<request code>". setUp gives each test a fresh MainActivity,
 * its layer's web view and the bridge, with the AppGlobal folders cleared.
 * ShadowFailingMediaRecorder lets one test make MediaRecorder throw.
 */
package meta.uemapp.gfga.mcode.mlayactivity

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.location.Location
import android.location.LocationManager
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.util.Base64
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import androidx.core.content.FileProvider
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import meta.mhelper.PermissionHelper
import meta.uemapp.gfga.R
import meta.uemapp.gfga.activity.MainActivity
import meta.uemapp.gfga.appcode.AppConfig
import meta.uemapp.gfga.appcode.AppGlobal
import meta.uemapp.gfga.appcode.AudioRecorder
import meta.uemapp.gfga.activity.LoginActivity
import meta.uemapp.gfga.dialog.PermissionSettingDialog
import meta.uemapp.gfga.loginHost
import meta.uemapp.gfga.model.LoginBean
import meta.uemapp.gfga.network.UserRepository
import meta.uemapp.gfga.pageAnswer
import meta.uemapp.gfga.pageAnswerJson
import meta.uemapp.gfga.waitStarted
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaRecorder

// The frm bridge called as a page does (the method on the bridge object), answers read from
// the script posted back to the web view; activity results delivered to MainActivity.

private val ALL = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)

/**
 * ALL lists every permission the media and location calls need; tests grant them up front so no
 * permission dialog interrupts.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xhdpi")
class BridgeTest {
    lateinit var main: MainActivity
    lateinit var web: MWebView
    lateinit var frm: MWebViewHybridInterface

    @Before fun setUp() {
        loginHost()
        // The folder fields are cleared, so they are derived again for this test's application.
        AppGlobal.tempDir = null; AppGlobal.pictureDir = null; AppGlobal.cacheWebDir = null; AppGlobal.filesDir = null
        // a device's public folders are under its external storage (Robolectric keeps them apart), and
        // FileProvider keeps the roots of the first test's folders
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // home.html's path "/home.html" is the key under which status bar settings are stored
        // later.
        main = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("url", "https://app.example/home.html")).setup().get()
        web = main.mLayView.instance.webView
        // The bridge is the JavaScript interface registered on the web view under "frm".
        frm = shadowOf(web).getJavascriptInterface("frm") as MWebViewHybridInterface
    }

    private fun grant(vararg p: String) = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*p)

    /** The intent the bridge started for [code]. */
    private fun started(code: Int): Intent {
        // Runs posted work first, because the bridge may start its activity from the main looper.
        shadowOf(Looper.getMainLooper()).idle()
        // nextStartedActivityForResult removes the request it returns; its code must match the
        // expected one.
        val next = shadowOf(main).nextStartedActivityForResult
        assertEquals(code, next.requestCode)
        return next.intent
    }

    private fun result(code: Int, data: Intent?, resultCode: Int = Activity.RESULT_OK) {
        shadowOf(main).callOnActivityResult(code, resultCode, data)
    }

    // Writes a real w×h JPEG, so the bridge's scaling can be checked from the size it reports.
    private fun image(file: File, w: Int, h: Int) = file.apply {
        parentFile!!.mkdirs()
        outputStream().use { Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }

    // Serves the given bytes when the content resolver opens this uri.
    private fun contentUri(name: String, bytes: ByteArray) = Uri.parse("content://media/external/$name").also {
        shadowOf(RuntimeEnvironment.getApplication().contentResolver).registerInputStream(it, ByteArrayInputStream(bytes))
    }

    // An image answer holds width, height and a base64 JPEG data URL.
    private fun assertImage(o: JsonObject, w: Int, h: Int) {
        assertEquals(w, o["width"].asInt)
        assertEquals(h, o["height"].asInt)
        assertTrue(o["data"].asString.startsWith("data:image/jpeg;base64,"))
    }

    @Test fun deviceAndAppInfo() {
        Settings.Secure.putString(main.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3")
        frm.getAppVersion2()
        // String answers arrive as JSON string literals, quotes included.
        assertEquals("\"" + main.packageManager.getPackageInfo(main.packageName, 0).versionName + "\"", pageAnswer(web, "getAppVersion2"))
        frm.getAndroidId()
        assertEquals("\"a1b2c3\"", pageAnswer(web, "getAndroidId"))
        frm.getDeviceId()
        // Expected device id: the MD5 of the Android id, brand, model and board joined by "|", as
        // two lowercase hex digits per byte.
        val hash = MessageDigest.getInstance("MD5").digest("a1b2c3|${Build.BRAND}|${Build.MODEL}|${Build.BOARD}".toByteArray())
        assertEquals("\"" + hash.joinToString("") { "%02x".format(it) } + "\"", pageAnswer(web, "getDeviceId"))
        frm.getPhoneInfo2() // 8 fields split by ",", the Android id seventh
        val phone = JsonParser.parseString(pageAnswer(web, "getPhoneInfo2")).asString.split(",")
        assertEquals(8, phone.size)
        assertEquals("a1b2c3", phone[6])
        // This method returns its value directly instead of through a callback.
        assertEquals(main.getString(R.string.company_code), frm.getAppCompanyCode())
        frm.getAppName()
        assertEquals("\"" + main.getString(R.string.app_name) + "\"", pageAnswer(web, "getAppName"))
        frm.setStatusBarHeight()
        // The height in pixels is turned into dp at xhdpi's density of 2, so 49 px gives
        // round(24.5) = 25.
        assertEquals(Math.round(main.getStatusBarHeight() / 2f).toString(), pageAnswer(web, "setStatusBarHeight")) // xhdpi: 2 px a dp
    }

    @Test fun appLogout_forgetsSavedLogin_opensLoginOverAClearedTask() {
        val repository = UserRepository.getInstance()
        val sp = repository.context.getSharedPreferences("user", 0)
        // A saved login in both the preferences and the repository, which appLogout must clear.
        sp.edit().putString("user", "{}").putLong("date", 1L).apply()
        repository.loginBean = LoginBean(true, "m", "o", "s", "u", "t", "u", "a", 0)
        frm.appLogout()
        assertFalse(sp.contains("user") || sp.contains("date"))
        assertNull(repository.loginBean)
        val login = waitStarted()
        assertEquals(LoginActivity::class.java.name, login.component?.className)
        // CLEAR_TASK opens login over an emptied task, and the main screen finishes.
        assertTrue(login.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(main.isFinishing)
    }

    @Test fun encodeDecode_roundTrip() {
        val text = "支付 {\"a\":1} ok"
        // The 17 UTF-8 bytes of the text fill three 8-byte blocks, so the decoded length is 24.
        val enc = frm.encodeData(text)!!
        assertEquals(0, Base64.decode(enc, Base64.NO_WRAP).size % 8) // DES blocks
        assertEquals(text, frm.decodeData(enc))
        frm.decodeData2(enc)
        // The callback gets the text as a JSON string, with its quotes escaped.
        assertEquals("\"支付 {\\\"a\\\":1} ok\"", pageAnswer(web, "decodeData2"))
        // Input that is not valid ciphertext yields null rather than an exception.
        assertNull(frm.decodeData("not DES"))
    }

    @Test fun cacheSize_andRemove() {
        AppGlobal.tempDir = null
        // The cache is emptied first, so the size is exact: 1000 bytes in a nested folder plus 24
        // gives 1024.
        main.cacheDir.listFiles()?.forEach { it.deleteRecursively() }
        File(main.cacheDir, "a/b").mkdirs()
        File(main.cacheDir, "a/b/1.bin").writeBytes(ByteArray(1000))
        File(main.cacheDir, "2.bin").writeBytes(ByteArray(24))
        frm.getCacheSize2()
        assertEquals("1024", pageAnswer(web, "getCacheSize2"))
        frm.removeCache2()
        // The answer is awaited before the folder is checked.
        pageAnswer(web, "removeCache2")
        assertEquals(0, main.cacheDir.listFiles()!!.size)

        // 7 bytes under a host folder in the web cache.
        File(AppGlobal.getCacheWebDir(), "app.example/x.js").apply { parentFile!!.mkdirs() }.writeBytes(ByteArray(7))
        frm.getCacheWebFilesSize()
        assertEquals("7", pageAnswer(web, "getCacheWebFilesSize"))
        frm.removeCacheWebFiles()
        pageAnswer(web, "removeCacheWebFiles")
        // The web cache folder itself remains, but empty.
        assertEquals(0, File(AppGlobal.getCacheWebDir()).listFiles()!!.size)
    }

    @Test fun setAppConfig_switchesDomainCheck() {
        AppConfig.legalDomainCheckEnabled = false
        // A numeric 1 is accepted as true; the answer lists the values that changed.
        frm.setAppConfig("{\"enableCheckLegalDomain\":1}")
        assertTrue(pageAnswerJson(web, "setAppConfig")["enableCheckLegalDomain"].asBoolean)
        assertTrue(AppConfig.legalDomainCheckEnabled)
        frm.setAppConfig("{\"enableCheckLegalDomain\":1}") // unchanged: not reported
        assertFalse(pageAnswerJson(web, "setAppConfig").has("enableCheckLegalDomain"))
        frm.setAppConfig("{\"enableCheckLegalDomain\":0}")
        assertFalse(pageAnswerJson(web, "setAppConfig")["enableCheckLegalDomain"].asBoolean)
        assertFalse(AppConfig.legalDomainCheckEnabled)
    }

    @Test fun setFullScreenAndStatusBarColor_recordsAndApplies() {
        val bar = "{\"fullScreen\":false,\"color\":\"#ff0000\",\"isDarkFont\":false}"
        frm.setFullScreenAndStatusBarColor(bar)
        shadowOf(Looper.getMainLooper()).idle()
        // The settings are stored under the page path without host or query, and #ff0000 is
        // applied as opaque red.
        assertEquals(bar, main.mLayView.instance.statusBarConfigs["/home.html"])
        assertEquals(0xffff0000.toInt(), main.window.statusBarColor)
        // The query is ignored when the path is matched.
        assertFalse(main.mLayView.instance.needsStatusBar("https://app.example/home.html?x=1"))
    }

    @Test fun camera_andCameraCrop() {
        grant(*ALL)
        // Target 50×50, type 1, JPEG quality 0.5; the camera is started with request code 21010.
        frm.openCamera3("{\"width\":50,\"height\":50,\"type\":1,\"jpegRep\":0.5}")
        var req = started(21010)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, req.action)
        // The path the camera is to write to, kept in AppGlobal's cache under the activity and the
        // request code.
        val shot = AppGlobal.getCache("${main}_21010")!!["outputFileName"] as String
        image(File(shot), 200, 100)
        // The camera writes to that file, so the result carries no data.
        result(21010, null)
        val o = pageAnswerJson(web, "openCamera3")
        // 200×100 fitted into 50×50 while keeping the aspect ratio gives 50×25.
        assertImage(o, 50, 25)
        assertEquals(shot, o["fileName"].asString)

        frm.openCameraCrop3("{\"width\":300,\"height\":300,\"type\":2}")
        started(21020)
        image(File(AppGlobal.getCache("${main}_21020")!!["outputFileName"] as String), 200, 100)
        result(21020, null)
        // After the photo, the bridge starts the crop intent with code 21050, taking aspectX from
        // the requested width.
        req = started(21050)
        assertEquals("com.android.camera.action.CROP", req.action)
        assertEquals(300, req.getIntExtra("aspectX", 0))
        image(File(AppGlobal.getCache("${main}_21050")!!["outputFileName"] as String), 120, 120)
        result(21050, null)
        assertImage(pageAnswerJson(web, "openCameraCrop3"), 300, 300) // type 2 stretches to width*height
    }

    @Test fun album_albumCrop_andCancel() {
        grant(*ALL)
        // An 80×160 JPEG whose bytes are served as the picked image.
        val jpeg = image(File(main.cacheDir, "p.jpg"), 80, 160).readBytes()
        frm.openAlbum3("{\"width\":40,\"height\":40}")
        assertEquals(Intent.ACTION_PICK, started(21030).action)
        result(21030, Intent().setData(contentUri("1", jpeg)))
        // 80×160 fitted into 40×40 gives 20×40.
        assertImage(pageAnswerJson(web, "openAlbum3"), 20, 40)

        frm.openAlbumCrop3("{}")
        started(21040)
        result(21040, null, Activity.RESULT_CANCELED) // cancelled: no crop, no answer
        assertNull(shadowOf(main).nextStartedActivityForResult)
        frm.openAlbumCrop3("{}")
        started(21040)
        result(21040, Intent().setData(contentUri("2", jpeg)))
        // The crop is started on the picked image's uri.
        assertEquals("content://media/external/2", started(21050).data.toString())
        image(File(AppGlobal.getCache("${main}_21050")!!["outputFileName"] as String), 64, 32)
        result(21050, null)
        // With "{}" no size is requested, so the crop output's 64×32 is returned unchanged.
        assertImage(pageAnswerJson(web, "openAlbumCrop3"), 64, 32)
    }

    @Test fun multiAlbum_thenGetItem() {
        grant(*ALL)
        // Up to 3 images, each fitted into 100×100 at quality 0.8; the gallery is started with
        // code 21080.
        frm.openAlbumMul2("{\"imageCount\":3,\"width\":100,\"height\":100,\"jpegRep\":0.8}")
        assertEquals(Intent.ACTION_GET_CONTENT, started(21080).action)
        val a = image(File(main.cacheDir, "a.jpg"), 400, 200)
        val picked = Intent().apply {
            // Two picks in ClipData, one file uri and one content uri of the same image; the
            // answer gives only the count.
            clipData = ClipData.newRawUri("", Uri.fromFile(a)).apply { addItem(ClipData.Item(contentUri("b", a.readBytes()))) }
        }
        result(21080, picked)
        assertEquals(2, pageAnswerJson(web, "openAlbumMul2")["count"].asInt)
        frm.openAlbumMul2_GetItem("{\"index\":1}")
        val item = pageAnswerJson(web, "openAlbumMul2_GetItem")
        assertEquals(1, item["index"].asInt)
        // Items are fetched one at a time by index; 400×200 fitted into 100×100 gives 100×50.
        assertImage(item, 100, 50)
    }

    @Test fun recorderScanVideo_andFileChooser() {
        grant(*ALL)
        frm.openAudio()
        assertEquals(MediaStore.Audio.Media.RECORD_SOUND_ACTION, started(21060).action)
        result(21060, Intent().setData(Uri.fromFile(File(main.cacheDir, "r.amr").apply { writeBytes(byteArrayOf(1, 2, 3)) })))
        assertEquals("data:audio/*;base64,AQID", pageAnswerJson(web, "openAudio")["data"].asString)

        frm.openScan2()
        // Scanning starts the zxing CaptureActivity and reads its "result" extra.
        assertEquals("com.google.zxing.activity.CaptureActivity", started(21070).component!!.className)
        result(21070, Intent().putExtra("result", "https://app.example/p?id=7"))
        assertEquals("https://app.example/p?id=7", JsonParser.parseString(pageAnswer(web, "openScan2")).asString)

        frm.openVideoRecord2("{\"maxSeconds\":15}")
        val req = started(21100)
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, req.action)
        // maxSeconds is passed on as the duration limit.
        assertEquals(15, req.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0))
        // this camera ignores EXTRA_OUTPUT and answers with the video's uri
        result(21100, Intent().setData(contentUri("video/1", "0123456789".toByteArray())))
        val video = pageAnswerJson(web, "openVideoRecord2")
        // length is the size in bytes of the recorded content.
        assertEquals(10, video["length"].asInt)
        // Start 2 and length 3 of "0123456789" give "234".
        frm.openVideoRecord2_GetFileContent("{\"fileName\":\"${video["fileName"].asString}\",\"start\":2,\"length\":3}")
        val part = pageAnswerJson(web, "openVideoRecord2_GetFileContent")
        assertEquals("234", String(Base64.decode(part["data"].asString, 0)))
        assertEquals(3, part["length"].asInt)
        val privateFile = File(main.filesDir, "private.txt").apply { writeText("secret") }
        frm.openVideoRecord2_GetFileContent("{\"fileName\":\"${privateFile.path}\"}") // not a recording: no answer
        // The latest script still holds "234", so the refused file got no callback.
        assertEquals("234", String(Base64.decode(pageAnswerJson(web, "openVideoRecord2_GetFileContent")["data"].asString, 0)))

        // Starts non-null, so the later null shows that the callback itself received null.
        var chosen: Array<Uri>? = arrayOf()
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN_MULTIPLE
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        }
        val chooser = web.webChromeClient as MWebViewChromeClient
        assertTrue(chooser.onShowFileChooser(web, ValueCallback<Array<Uri>> { chosen = it }, params))
        // MODE_OPEN_MULTIPLE turns into EXTRA_ALLOW_MULTIPLE on the intent started with code
        // 21092.
        assertTrue(started(21092).getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false))
        result(21092, Intent().setData(Uri.parse("content://f/1")))
        // A single data uri in the result becomes a one-element array.
        assertEquals(listOf(Uri.parse("content://f/1")), chosen!!.toList())
        chooser.onShowFileChooser(web, ValueCallback<Array<Uri>> { chosen = it }, params)
        started(21092)
        result(21092, null, Activity.RESULT_CANCELED)
        // Cancelling passes null to the page's callback.
        assertNull(chosen)
    }

    @Test fun audioRecord_andFileData() {
        grant(*ALL)
        frm.audioRecordStart3("{\"maxSeconds\":5}")
        // The "3" methods answer through the callbacks with the "2" names.
        pageAnswer(web, "audioRecordStart2")
        assertTrue(AudioRecorder.recording)
        frm.audioRecordStop3()
        assertFalse(AudioRecorder.recording)
        assertEquals("data:audio/mp3;base64,", pageAnswerJson(web, "audioRecordStop2")["srcHeader"].asString)
        File(AudioRecorder.outputPath).writeBytes("recorded!".toByteArray()) // what the recorder wrote
        // From 4 with length 100 in the 9-byte "recorded!" yields the 5 bytes to the end, "rded!".
        frm.audioGetFileData3("{\"start\":4,\"length\":100}")
        val part = pageAnswerJson(web, "audioGetFileData2")
        assertEquals("rded!", String(Base64.decode(part["data"].asString, 0)))
        assertEquals(5, part["length"].asInt)
        frm.audioGetFileLength3()
        // The length is that of the whole file.
        assertEquals(9, pageAnswerJson(web, "audioGetFileLength2")["length"].asInt)
    }

    @Test @Config(shadows = [ShadowFailingMediaRecorder::class])
    fun audioRecord_failedStartOrStop_releasesTheRecorder() {
        ShadowFailingMediaRecorder.failing = "prepare"
        // When prepare fails, startRecording returns "" and nothing is recording.
        assertEquals("", AudioRecorder.startRecording(5))
        assertFalse(AudioRecorder.recording)
        ShadowFailingMediaRecorder.failing = "stop"
        val first = AudioRecorder.startRecording(5)
        // When stop fails, stopRecording returns "", and the recorder is released and set to null.
        assertEquals("", AudioRecorder.stopRecording())
        assertFalse(AudioRecorder.recording)
        assertNull(AudioRecorder.recorder)
        ShadowFailingMediaRecorder.failing = ""
        Thread.sleep(2)
        // After 2 ms, a new start must give a path different from the failed one.
        assertNotEquals(first, AudioRecorder.startRecording(5)) // a new recording, not the stale one
        AudioRecorder.stopRecording()
        // Cancels AudioRecorder.stopTimer, so nothing from this test stays scheduled.
        AudioRecorder.stopTimer.cancel()
    }

    @Test fun permissionHelper_showsTheCallersExplanation() {
        // The test expects the explanation text passed here to appear in the dialog shown before
        // the request.
        PermissionHelper.requestPermissionsOnUi(main, listOf(Manifest.permission.CAMERA), "扫码需要使用相机", null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("扫码需要使用相机", (ShadowDialog.getLatestDialog() as PermissionSettingDialog).content)
    }

    @Test fun permissionRequest_andLngLat() {
        // The two names are expected to map to CAMERA and RECORD_AUDIO, in that order.
        frm.permissionRequest("相机,麦克风")
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as PermissionSettingDialog).positiveButton.performClick() // the reason shown first
        shadowOf(Looper.getMainLooper()).idle()
        val asked = shadowOf(main).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO), asked.requestedPermissions.toList())
        grant(*asked.requestedPermissions)
        // IntArray(2) holds two zeros, which are PERMISSION_GRANTED, so the page gets "1".
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(2))
        assertEquals("1", pageAnswer(web, "permissionRequest"))
        main.onRequestPermissionsResult(1, arrayOf(), IntArray(0)) // the app's own request (code 1), interrupted
        assertEquals("0", pageAnswer(web, "permissionRequest"))

        val lm = main.getSystemService(LocationManager::class.java)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        frm.getLngLat2() // not granted yet: asks (request code 1), no answer
        assertEquals(1, shadowOf(main).lastRequestedPermission.requestCode)
        grant(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            longitude = 113.25; latitude = 23.125; time = 1000 })
        frm.getLngLat2()
        // lng and lat come straight from the last known GPS location.
        val at = pageAnswerJson(web, "getLngLat2")
        assertEquals(113.25, at["lng"].asDouble, 0.0)
        assertEquals(23.125, at["lat"].asDouble, 0.0)
    }
}

/** A microphone that fails as a device's can: prepare() while it is busy, stop() right after start(). */
@Implements(MediaRecorder::class)
class ShadowFailingMediaRecorder : ShadowMediaRecorder() {
    /**
     * failing picks which call throws: "prepare", "stop", or "" for neither; it is static, so the
     * test sets it back to "".
     */
    companion object { var failing = "" }

    @Implementation override fun prepare() = if (failing == "prepare") throw IOException("microphone busy") else super.prepare()

    @Implementation override fun stop() = if (failing == "stop") throw RuntimeException("stop failed") else super.stop()
}
