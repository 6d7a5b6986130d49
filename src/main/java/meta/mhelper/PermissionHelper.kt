/*
 * Requests Android runtime permissions through the PermissionX library and checks location access
 * directly. requestPermissions splits the requested names into common and special sets, then
 * builds a PermissionBuilder. It shows showPermissionRationale's dialog before the system prompt
 * and after denials, offers a settings dialog for permanently denied names, and passes the outcome
 * to PermissionRequestCallback. ensureLocationPermissions reads coarse and fine location grants
 * through the shared permissionItems cache and requires the GPS provider to be on. It then returns
 * true, starts a system request, or sends the user toward location settings.
 */
package meta.mhelper

import android.Manifest
import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.ACTIVITY_RECOGNITION
import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.RECORD_AUDIO
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.LocationManager
import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS
import android.text.TextUtils
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import app.permission.PermissionRequestCallback
import app.permission.PermissionRequestRunnable
import com.permissionx.guolindev.callback.ExplainReasonCallbackWithBeforeParam
import com.permissionx.guolindev.callback.ForwardToSettingsCallback
import com.permissionx.guolindev.dialog.allSpecialPermissions
import com.permissionx.guolindev.request.ExplainScope
import com.permissionx.guolindev.request.PermissionBuilder
import meta.uemapp.gfga.R
import meta.uemapp.gfga.appcode.AppGlobal
import meta.uemapp.gfga.dialog.PermissionSettingDialog
import meta.uemapp.gfga.mcode.mlayactivity.PermissionGrantedListener
import java.util.Locale

object PermissionHelper {
    /**
     * Cache keyed by permission name, holding the last checked grant state and its uptime
     * timestamp; only ensureLocationPermissions reads and writes it, and entries older than 60
     * seconds are checked again.
     */
    @JvmField
    var permissionItems = HashMap<String, permissionItem>()

    /**
     * 申请多个权限
     *
     * @param pers        权限列表
     * @param explanation 申请权限说明
     * @param listener    监听器
     */
    @JvmStatic
    fun requestPermissions(activity: Activity, pers: List<String>, explanation: String?, listener: PermissionGrantedListener.PermissionListener?, grantedListener: PermissionGrantedListener?) {
        // The caller must pass a FragmentActivity; any other Activity makes this cast throw
        // ClassCastException.
        val fragmentActivity = activity as FragmentActivity
        // LinkedHashSet keeps the caller's order and drops duplicate names before the builder sees
        // them.
        val mCommonPermission: MutableSet<String> = LinkedHashSet()
        val mSpecialPermission: MutableSet<String> = LinkedHashSet()
        val osVersion = Build.VERSION.SDK_INT
        val appTarget = fragmentActivity.applicationInfo.targetSdkVersion
        for (p in pers) {
            // Permissions contained in allSpecialPermissions go to the special set; all others go to the common set.
            if (allSpecialPermissions.contains(p)) {
                mSpecialPermission.add(p)
            } else {
                mCommonPermission.add(p)
            }
        }
        if (mSpecialPermission.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
            // && binds tighter than ||, so the test reads "Android 10, or Android 11 with target
            // below 11". On those setups, background location moves into the common set and is
            // requested together with the others.
            if (osVersion == Build.VERSION_CODES.Q || osVersion == Build.VERSION_CODES.R && appTarget < Build.VERSION_CODES.R) {
                mSpecialPermission.remove(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                mCommonPermission.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            }
        }
        val permissionBuilder = PermissionBuilder(fragmentActivity, null, mCommonPermission, mSpecialPermission)
        val tint = Color.parseColor("#1972e8")
        val disabledTint = Color.parseColor("#8ab6f5")
        // With this flag the explain callback also runs before the first system prompt;
        // beforeRequest tells showPermissionRationale which case it is in.
        permissionBuilder.explainReasonBeforeRequest = true
        permissionBuilder.explainReasonCallbackWithBeforeParam =
            ExplainReasonCallbackWithBeforeParam { scope: ExplainScope, deniedList: List<String>, beforeRequest: Boolean ->
                showPermissionRationale(explanation, pers, activity, scope, deniedList, beforeRequest)
            }
        // Runs for names the user denied permanently, and offers a dialog that leads to the app's
        // settings page.
        permissionBuilder.forwardToSettingsCallback = ForwardToSettingsCallback { scope, deniedList ->
            val appName = activity.getString(R.string.app_setting_permission_1)
            val deniedDialog = PermissionSettingDialog(activity, appName, deniedList, false)
            scope.showForwardToSettingsDialog(deniedDialog)
        }

        permissionBuilder.request(PermissionRequestCallback(listener, null))
    }

    @JvmStatic
    fun showPermissionRationale(explanation: String?, pers: List<String>, activity: Activity, scope: ExplainScope, deniedList: List<String>, beforeRequest: Boolean) {
        val permissionDescription = StringBuilder()
        // A null or empty explanation switches to built-in text, one line per relevant permission.
        if (TextUtils.isEmpty(explanation)) {
            val presentedSet = ArrayList<String>()
            if (deniedList.contains(CAMERA)) presentedSet.add("相机权限：为您提供拍照/录制视频或扫描二维码等功能。")
            // The storage and location lines also appear when WRITE_EXTERNAL_STORAGE or
            // ACCESS_FINE_LOCATION is anywhere in the original request, even if not denied.
            if (deniedList.contains(READ_EXTERNAL_STORAGE) || pers.contains(WRITE_EXTERNAL_STORAGE)) presentedSet.add("存储权限：用于缓存、裁剪图片，访问相册资源。")
            if (deniedList.contains(ACCESS_COARSE_LOCATION) || pers.contains(ACCESS_FINE_LOCATION)) presentedSet.add("定位权限：便于您输入地址、匹配附近的影院演出以及地图导航等服务")
            if (deniedList.contains(ACTIVITY_RECOGNITION)) presentedSet.add("身体活动权限：为了向您提供更好的健步数据支持。")
            if (deniedList.contains(RECORD_AUDIO)) presentedSet.add("麦克风权限：便于您录制音频、视频。")
            var i = 0
            while (i < presentedSet.size) {
                // The index is 1-based and the blank-line separator goes only between entries,
                // e.g. camera and microphone denied gives "（1）camera text", a blank line, then
                // "（2）microphone text".
                permissionDescription.append(String.format(Locale.CANADA, "（%d）", i + 1)).append(presentedSet[i])
                if (i != presentedSet.size - 1) {
                    permissionDescription.append("\n\n")
                }
                i++
            }
        } else {
            permissionDescription.append(explanation)
        }

        // The dialog receives deniedList, and the scope requests those names if the user agrees.
        val dialog = PermissionSettingDialog(activity, permissionDescription.toString(), deniedList)
        dialog.agreeText= activity.getString(R.string.permission_dia_ok)
        dialog.notAgreeText = activity.getString(R.string.mlal_button_adExit)

        scope.showRequestReasonDialog(dialog)
    }

    @JvmStatic
    fun onPermissionResult(listener: PermissionGrantedListener.PermissionListener?, grantedListener: PermissionGrantedListener?, grantedState: Boolean, grantedList: List<String>, deniedList: List<String>) {
        // Only the granted outcome reaches the listener; a denial ends in a toast alone.
        if (grantedState) {
            listener?.onPermissionGranted()
        } else {
            AppGlobal.showToast("未授权")
        }
    }
    /**
     * 在UI线程中申请权限
     */
    @JvmStatic
    fun requestPermissionsOnUi(activity: Activity, pers: List<String>, explanation: String?, listener: PermissionGrantedListener.PermissionListener?) {
        // runOnUiThread runs the runnable at once when already on the UI thread, otherwise it
        // posts it to that thread.
        activity.runOnUiThread(PermissionRequestRunnable(activity, pers, explanation, listener, null))
    }
    /***
     *  ensure location permissions are granted and the location service is enabled
     */
    @JvmStatic
    fun ensureLocationPermissions(activity: Activity): Boolean {
        val expectedPers = arrayOf(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION)
        val refPers = ArrayList<String>()
        val deniedPermissions = ArrayList<String>()
        var authorized = false
        (0..1).forEach { i ->
            refPers.add(expectedPers[i])
            // Starts as expired so that a name with no cache entry is always checked against the
            // system.
            var isExpierd = true
            if (permissionItems.containsKey(expectedPers[i])) {
                permissionItems[expectedPers[i]]?.apply {
                    // uptimeMillis does not jump with wall-clock changes. Example: timestamp 10000
                    // and now 75000 gives 65000 > 60000, so the entry is stale and is checked
                    // again.
                    isExpierd = SystemClock.uptimeMillis() - timestamp > 60*1000
                    if (!isExpierd) {
                        // A fresh entry is trusted without asking the system; a fresh granted
                        // entry adds nothing.
                        if (!granted) deniedPermissions.add(expectedPers[i])
                    }
                }
            }
            if (isExpierd) {
                val permission = ContextCompat.checkSelfPermission(activity, expectedPers[i])
                // Stores the new result with the current uptime, restarting that name's 60-second
                // window.
                permissionItems[expectedPers[i]] = permissionItem(permission == PackageManager.PERMISSION_GRANTED, SystemClock.uptimeMillis())
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(expectedPers[i])
                }
            }
        }
        var gpsState = true
        if (refPers.contains(ACCESS_COARSE_LOCATION) || refPers.contains(ACCESS_FINE_LOCATION)) {
            val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // Only the GPS provider counts; with it off, the method fails even if both permissions
            // are granted.
            gpsState = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        }
        if (gpsState) {
            // true only when GPS is on and neither location permission is denied.
            if (deniedPermissions.size == 0) {
                authorized = true
            } else {
                val applyPermissions = ArrayList<String>()
                for (i in 0 until deniedPermissions.size) {
                    applyPermissions.add(deniedPermissions[i])
                }
                if (applyPermissions.size > 0) {
                    // Clearing the cache makes the next call re-read both grants after the user
                    // answers the prompt.
                    permissionItems.clear()
                    // The request is asynchronous: its answer arrives in the activity's
                    // onRequestPermissionsResult with request code 1, and this call still returns
                    // false.
                    ActivityCompat.requestPermissions(activity, deniedPermissions.toTypedArray<String>(), 1)
                } else {
                    val title = when {
                        deniedPermissions.contains(ACCESS_COARSE_LOCATION) || deniedPermissions.contains(ACCESS_FINE_LOCATION) -> "定位"
                        deniedPermissions.contains(CAMERA) -> "相机"
                        deniedPermissions.contains(RECORD_AUDIO) -> "麦克风"
                        deniedPermissions.contains(WRITE_EXTERNAL_STORAGE) -> "存储"
                        else -> deniedPermissions[0]
                    }
                    Toast.makeText(activity, title + "未授权\r\n(设置>隐私>权限管理)重新授权", Toast.LENGTH_LONG).show()
                }
            }
        } else {
            // GPS off: this dialog shows regardless of grant state, and the method returns false.
            val dlg: AlertDialog.Builder = AlertDialog.Builder(activity, R.style.dialog_login)
                .apply {
                    setTitle("询问")
                    setMessage("需要开启位置服务,去开启?")
                    setPositiveButton("去开启")
                    { dialog, _ ->
                        dialog.dismiss()
                        try {
                            val intent = Intent(ACTION_LOCATION_SOURCE_SETTINGS)
                            activity.startActivity(intent)
                        } catch (ignore: Exception) {
                            ignore.printStackTrace()
                            val intent = Intent(Settings.ACTION_SETTINGS)
                            activity.startActivity(intent)
                        }
                    }
                    setNegativeButton(R.string.cancel_booking_failed_dialog_cancel) { dialog, _ ->
                        dialog.cancel()
                    }
                    // Back press or an outside touch cannot dismiss it; the user must pick one of
                    // the two buttons.
                    setCancelable(false)
                }
            dlg.show()
        }
        // Every false result also shows this toast, including when GPS is off or a request has
        // just started.
        if (!authorized) {
            AppGlobal.showToast("相机/存储 未授权")
        }
        return authorized
    }
    /**
     * 保存权限的授权状态和时间戳
     *
     * @param granted   是否已授权
     * @param timestamp 当前操作时间
     */
    class permissionItem(@JvmField var granted: Boolean, @JvmField var timestamp: Long)
}
