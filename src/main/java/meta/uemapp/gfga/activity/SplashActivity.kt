/*
 * The entry screen asks for privacy consent, then routes by login state. Only a stored
 * confirmPrivacyPolicy of exactly "true" skips the dialog. Otherwise next() runs only from the
 * dialog's confirm listener, so until the user confirms, this screen does not move on.
 */
package meta.uemapp.gfga.activity

import com.alibaba.android.arouter.launcher.ARouter
import dagger.hilt.android.AndroidEntryPoint
import meta.uemapp.common.mvvm.v.BaseFrameActivity
import meta.uemapp.gfga.appcode.AppConfig
import meta.uemapp.gfga.appcode.AppGlobal
import meta.uemapp.gfga.databinding.ActivitySplashBinding
import meta.uemapp.gfga.dialog.BaseDialog
import meta.uemapp.gfga.dialog.PrivacyDialog
import meta.uemapp.gfga.network.UserRepository

/**
 * 启动页：首次运行先同意隐私政策，已登录进入首页，否则进入登录页
 */
@AndroidEntryPoint
class SplashActivity : BaseFrameActivity<ActivitySplashBinding>() {

    override fun ActivitySplashBinding.initView() {
        if (AppGlobal.getPref("confirmPrivacyPolicy") == "true") {
            next()
        } else {
            val dialog = PrivacyDialog(this@SplashActivity, android.R.style.Theme_Material_Light_Dialog_NoActionBar)
            dialog.confirmListener = BaseDialog.OnConfirmListener { next() }
            dialog.show()
        }
    }

    private fun next() {
        // A non-null loginBean counts as logged in; the main route gets AppConfig.startPage as its
        // url.
        if (UserRepository.getInstance().loginBean != null) {
            ARouter.getInstance().build("/main/main").withString("url", AppConfig.startPage).navigation(this)
        } else {
            ARouter.getInstance().build("/common/login").navigation(this)
        }
        // Finishing after navigating takes this screen off the back stack, so Back from the next
        // screen never lands here.
        finish()
    }
}
