/*
 * Hosts the app's web-based main screen. initView schedules a shared cache-refresh timer once per
 * process, forces a Chinese locale, and attaches an MLayview layer showing the routed url. Results
 * from camera, album, crop, recording, scan and file-chooser activities are sent to AppHelper
 * according to request code. The back key is forwarded to the page's JavaScript. A permission
 * result for request code 1 is posted back to a web view stored in AppGlobal's cache.
 */
package meta.uemapp.gfga.activity

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.WindowManager
import android.webkit.WebView
import androidx.activity.viewModels
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import dagger.hilt.android.AndroidEntryPoint
import java.util.Locale
import java.util.Timer
import meta.mhelper.AppHelper
import meta.mhelper.LogHelper
import meta.uemapp.common.mvvm.v.BaseFrameActivity
import meta.uemapp.common.mvvm.vm.EmptyViewModel
import meta.uemapp.gfga.appcode.AppCacheWebFiles
import meta.uemapp.gfga.appcode.AppCacheWebFilesTask
import meta.uemapp.gfga.appcode.AppGlobal
import meta.uemapp.gfga.databinding.ActivityMainBinding
import meta.uemapp.gfga.mcode.mlayactivity.MLayview
import meta.uemapp.gfga.mcode.mlayactivity.MWebView
import meta.uemapp.gfga.mcode.mlayactivity.MWebViewHybridInterface

@Route(path = "/main/main")
@AndroidEntryPoint
class MainActivity : BaseFrameActivity<ActivityMainBinding>(){

    private val viewModel: EmptyViewModel by viewModels()

    /**
     * Injected by ARouter from the route's extras; stays empty when the caller passes none.
     */
    @Autowired
    @JvmField
    var url :String = ""
    /**
     * Assigned in initView; the 21100 result handler and onKeyDown read it, so it must be set
     * before they run.
     */
    lateinit var mLayView:MLayview
    override fun ActivityMainBinding.initView() {
        try {
            // The timer lives in AppCacheWebFiles, so only the first initView to run schedules it.
            // The task first runs after 200 ms, then every 300000 ms (five minutes).
            if(AppCacheWebFiles.timer == null){
                AppCacheWebFiles.timer = Timer()
                AppCacheWebFiles.timer!!.schedule(AppCacheWebFilesTask(),200,5000L*60)
            }
            val resources = resources
            val dm = resources.displayMetrics
            val config = resources.configuration
            // Forces Chinese resources for this activity's Resources object, whatever the device
            // language is.
            config.locale = Locale("zh")
            resources.updateConfiguration(config, dm)
            mLayView =  MLayview()
            mLayView.attach(activity)
            mLayView.animateTransition = false
            mLayView.showLayer(url ,null,null)
        }
        catch (ex:Exception)
        {
            // Any setup failure is printed, passed to LogHelper and shown as a toast of its
            // message, and the activity stays open.
            ex.printStackTrace()
            LogHelper.DialogShowTask(ex,null,true).run()
            AppGlobal.showToast(ex.message)
        }
    }

    override fun initObserve() {

    }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Each request code maps to one AppHelper handler. 21100 gets the current layer's web view
        // instead of the activity, and 21091 gets no resultCode. Codes that match none are
        // ignored.
        if (requestCode == 21010 ) {
            AppHelper.onCameraResult(this ,resultCode)
        } else if (requestCode == 21020 ){
            AppHelper.onCameraCropResult(this ,resultCode)
        } else if (requestCode == 21030 ){
            AppHelper.onAlbumResult(this ,resultCode ,data)
        } else if (requestCode == 21040 ){
            AppHelper.onAlbumCropResult(this ,resultCode ,data)
        } else if (requestCode == 21050 ){
            AppHelper.onCropResult(this ,resultCode)
        } else if (requestCode == 21060 ){
            AppHelper.onRecorderResult(this ,resultCode ,data)
        } else if (requestCode == 21070 ){
            AppHelper.onScanResult(this ,resultCode ,data)
        } else if (requestCode == 21080 ){
            AppHelper.onAlbumMulResult(this ,resultCode ,data)
        } else if (requestCode == 21100 ){
            AppHelper.onVideoRecordResult(mLayView.instance.webView ,resultCode ,data)
        } else if (requestCode == 21091 ){
            AppHelper.onSingleFileResult(this , data)
        } else if (requestCode == 21092 ){
            AppHelper.onFileChooserResult(this ,resultCode, data)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val value = AppGlobal.pendingWebUrl
        // The pending URL is used once and cleared after WebActivity is started.
        if(!TextUtils.isEmpty(value)){
            WebActivity.start(mContext,value)
            AppGlobal.pendingWebUrl = null
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        Log.i("MainMain","onDestroy")
    }
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val flag=window.attributes.flags
            // While the window is fullscreen, back is consumed and does nothing.
            if ( (flag and WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN){
                return true
            }
            // The page's own jmcm.page.goBack is preferred over browser history. Back is always
            // consumed, so this key never finishes the activity.
            if(mLayView.instance!=null){
                val view = mLayView.instance.webView
                val script = "if(window.jmcm!=null && window.jmcm.page!=null && window.jmcm.page.goBack!=null)" +
                        "            window.jmcm.page.goBack();" +
                        "        else" +
                        "            window.history.back();"

                view.evaluateJavascript(script, MWebView.EmptyValueCallback(view))
            }



            return true
        }

        return super.onKeyDown(keyCode, event)
    }
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1) {
            // The key is "MainActivity_21120" and must match the key under which the web view and
            // hybirdName were stored.
            val tag = String.format("%s_%s", MainActivity::class.java.simpleName, 21120)
            val cachePlugins = AppGlobal.getCache(tag) ?: return
            val webView =cachePlugins["webview"]as WebView
            val hybirdName = cachePlugins["hybirdName"].toString()
            if (!TextUtils.isEmpty(hybirdName)) {
                // 权限结果回传
                var permissionStatus = 0
                // Counts the granted entries; for example, two granted out of three gives 2.
                for (i in grantResults.indices) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        permissionStatus++
                    }
                }

                // Result is 1 only when every permission was granted. For example, 2 of 3 gives 0,
                // and empty arrays (an interrupted request) give 0.
                val result = if (permissions.isNotEmpty() && permissionStatus == permissions.size) 1 else 0
                // The callback script is built from the stored callback name and the 0 or 1
                // result, then run in the stored web view.
                MWebViewHybridInterface.postToWebView(webView, MWebViewHybridInterface.buildCallbackScript(hybirdName, result))
            }
        }
    }
    override fun release() {

    }
}
