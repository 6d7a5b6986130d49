/*
 * Drives the splash, SMS login, password login and change-password screens through their views
 * while ShopServer answers their requests. Each test checks the screen the app moves to, what it
 * stores in the "user" preferences and the toasts it shows. Steps that need the server, such as
 * sending a code, logging in or navigating, are awaited with waitUntil or waitStarted. Field
 * checks run synchronously, so the latest toast is read straight after the click. tap and pwdLogin
 * reproduce a person's input where it is needed or repeated.
 */
package meta.uemapp.gfga.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.google.gson.Gson
import java.net.URLEncoder
import meta.uemapp.gfga.R
import meta.uemapp.gfga.appcode.AppConfig
import meta.uemapp.gfga.appcode.AppGlobal
import meta.uemapp.gfga.dialog.PrivacyDialog
import meta.uemapp.gfga.loginHost
import meta.uemapp.gfga.model.LoginBean
import meta.uemapp.gfga.network.UserRepository
import meta.uemapp.gfga.waitStarted
import meta.uemapp.gfga.waitUntil
import meta.uemapp.stubs.ShopServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

// Splash, SMS login, password login, change password, each driven through its screen against the
// replacement shop server (stubs/host ShopServer).

private fun waitToast(text: String) = waitUntil("toast $text") { ShadowToast.getTextOfLatestToast() == text }

/** A finger's tap at the middle of view, dispatched to the activity's window. */
private fun tap(activity: Activity, view: View) {
    // getLocationInWindow gives the view's top-left corner, and half the size is added to it: a
    // 200×50 view at (40, 600) is tapped at (140, 625).
    val at = IntArray(2).also { view.getLocationInWindow(it) }
    val x = at[0] + view.width / 2f
    val y = at[1] + view.height / 2f
    val time = SystemClock.uptimeMillis()
    // DOWN and then UP at the same point and time go through the decor view, so the window's
    // normal touch handling delivers the tap, as with a real finger, rather than performClick.
    for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
        activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
    }
    // Runs any handlers the click posted to the main looper.
    shadowOf(Looper.getMainLooper()).idle()
}

/** Password login as a person does it: the screen it opened, or null after the refusal toast waitFor. */
private fun pwdLogin(account: String, pwd: String, waitFor: String? = null): Intent? {
    // A new LoginActivity on each call, because one test logs in twice.
    val b = Robolectric.buildActivity(LoginActivity::class.java).setup().get().mBinding
    // The agreement comes first; without it, a login is refused with the agreement toast, as
    // smsLogin_checks_andServerRefusal shows.
    b.privacyLl.performClick()
    b.tabPwdRoot.performClick()
    // Lets the tab switch take effect before the fields are filled.
    shadowOf(Looper.getMainLooper()).idle()
    b.phone.setText(account)
    b.pwdEt.setText(pwd)
    b.loginBtn.performClick()
    // Without an expected refusal, the result is the next screen the app starts; with one, the
    // toast is awaited and null is returned.
    if (waitFor == null) return waitStarted()
    waitToast(waitFor)
    return null
}

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    @Before fun setUp() = loginHost()

    @Test fun firstRun_privacyDialogAgreed_storesConsent_opensLogin() {
        // With no saved login, agreeing in the dialog should lead to LoginActivity.
        UserRepository.getInstance().loginBean = null
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val dialog = ShadowDialog.getLatestDialog() as PrivacyDialog
        dialog.findViewById<View>(R.id.agree).performClick()
        // Consent is stored as the string "true" under confirmPrivacyPolicy.
        assertEquals("true", AppGlobal.getPref("confirmPrivacyPolicy"))
        assertEquals(LoginActivity::class.java.name, waitStarted().component?.className)
        assertTrue(splash.isFinishing)
    }

    @Test fun savedLogin_opensMainAtStartPage() {
        AppGlobal.putPref("confirmPrivacyPolicy", "true")
        // The field values do not matter here; only that a LoginBean is present.
        UserRepository.getInstance().loginBean = LoginBean(true, "m", "o", "s", "u", "t", "u", "a", 0)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        assertNull(ShadowDialog.getLatestDialog())
        val main = waitStarted()
        assertEquals(MainActivity::class.java.name, main.component?.className)
        // The main screen gets AppConfig.startPage as its "url" extra.
        assertEquals(AppConfig.startPage, main.getStringExtra("url"))
    }
}

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    @Before fun setUp() = loginHost()

    @Test fun smsLogin_withSentCode_savesUser_opensMainWithTokens() {
        val phone = "13800001111"
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup()
        val b = login.get().mBinding
        b.phone.setText(phone)
        // Asks ShopServer to send a code to the phone.
        b.codeText.performClick()
        // Waits until ShopServer has recorded a code for this phone and the button text shows the
        // countdown, which ends with the seconds character; the button stays disabled while it
        // counts.
        waitUntil("the countdown") { ShopServer.lastCode(phone) != null && b.codeText.text.endsWith("秒") }
        assertFalse(b.codeText.isEnabled)
        // Enters exactly the code the server issued.
        b.codeEt.setText(ShopServer.lastCode(phone))
        // The agreement checkbox is ticked by a dispatched tap, and the next line confirms it.
        tap(login.get(), b.privacyChk)
        assertTrue(b.privacyChk.isChecked)
        b.loginBtn.performClick()

        val main = waitStarted()
        assertEquals(MainActivity::class.java.name, main.component?.className)
        // After login, the "user" preferences hold the LoginBean as JSON under "user" and a
        // non-zero login time under "date".
        val sp = RuntimeEnvironment.getApplication().getSharedPreferences("user", 0)
        val user = Gson().fromJson(sp.getString("user", null), LoginBean::class.java)
        // After an SMS login, mOpenid is expected to hold the phone number.
        assertEquals(phone, user.mOpenid)
        assertTrue(sp.getLong("date", 0) > 0)
        // The expected url nests the shop page, carrying its three tokens, URL-encoded as
        // redirect_uri of the authorize address that carries the access token.
        val shop = "https://shop.example/home?token=${user.mToken}&shopToken=${user.mShopToken}&mycenterToken=${user.mMyCenterToken}"
        assertEquals("https://app.example/api/authorize?access_token=${user.mAccessToken}&redirect_uri=" + URLEncoder.encode(shop),
            main.getStringExtra("url"))
        login.destroy() // stops the countdown timer
    }

    @Test fun smsLogin_checks_andServerRefusal() {
        val b = Robolectric.buildActivity(LoginActivity::class.java).setup().get().mBinding
        // Returns the latest toast right after the click, which works because the local field
        // checks run synchronously.
        fun loginWith(phone: String, code: String): String? {
            b.phone.setText(phone)
            b.codeEt.setText(code)
            b.loginBtn.performClick()
            return ShadowToast.getTextOfLatestToast()
        }
        // The agreement is checked before the fields, so a valid phone and code are still refused
        // here.
        assertEquals("请同意用户协议和隐私政策", loginWith("13800001112", "123456"))
        // Ticks the agreement; idling applies it before the next attempts.
        b.privacyLl.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Each attempt breaks one field so that each check fires on its own: "12345" is too short
        // for a phone, and "123" too short for a code.
        assertEquals("请输入手机号", loginWith("", "123456"))
        assertEquals("请输入正确的手机号", loginWith("12345", "123456"))
        assertEquals("请输入验证码", loginWith("13800001112", ""))
        assertEquals("请输入正确的验证码", loginWith("13800001112", "123"))
        loginWith("13800001112", "123456") // no code was sent to this phone
        // This refusal comes from the server, so it is awaited rather than read straight away.
        waitToast("验证码错误或已过期")
        // A refused login starts no screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test fun sendCodeFails_errorShown() {
        // A 500 answer to the send-code request; its toast is expected to begin with "HTTP 500",
        // the message form of Retrofit's HttpException.
        ShopServer.answerOnce("/api/sms/login.send.new", 500, "{}")
        val b = Robolectric.buildActivity(LoginActivity::class.java).setup().get().mBinding
        b.phone.setText("13800001113")
        b.codeText.performClick()
        waitUntil("the error") { ShadowToast.getTextOfLatestToast()?.startsWith("HTTP 500") == true }
    }

    @Test fun pwdLogin_sendsRsaHexOnly_rightPasswordLogsIn_wrongIsRefused() {
        // Registers an account on ShopServer, which checks the password at login.
        ShopServer.addAccount("13800002222", "Right#1")
        // A wrong password is refused with a toast and opens nothing.
        pwdLogin("13800002222", "wrong", waitFor = "账号或密码错误")
        assertEquals(MainActivity::class.java.name, pwdLogin("13800002222", "Right#1")?.component?.className)
        // The last login request body must carry rsaPwd as 512 lowercase hex digits (256 bytes,
        // one 2048-bit RSA block) and never the plain password.
        val body = ShopServer.lastBody("/api/shop.auth/account.login")
        assertTrue(body, Regex("\"rsaPwd\":\"[0-9a-f]{512}\"").containsMatchIn(body))
        assertFalse(body.contains("Right#1"))
    }
}

@RunWith(RobolectricTestRunner::class)
class ChangePwdActivityTest {
    @Before fun setUp() = loginHost()

    @Test fun fieldChecks() {
        val b = Robolectric.buildActivity(ChangePwdActivity::class.java).setup().get().mBinding
        // Each row gives phone, code, password, repeat and the expected toast; every row makes one
        // more field valid, so the checks are reached in order. Here a four-digit code passes the
        // length check.
        listOf(
            listOf("", "", "", "", "手机号为空"),
            listOf("12345", "", "", "", "请输入正确的手机号"),
            listOf("13800003333", "", "", "", "请输入验证码"),
            listOf("13800003333", "123", "", "", "请输入正确的验证码"),
            listOf("13800003333", "1234", "", "", "请输入密码"),
            listOf("13800003333", "1234", "a1", "", "请确认密码"),
            listOf("13800003333", "1234", "a1", "a2", "请输入相同的密码"),
        ).forEach { (phone, code, pwd, again, expected) ->
            b.phone.setText(phone)
            b.code.setText(code)
            b.pwd.setText(pwd)
            b.pwdAgain.setText(again)
            b.changePwdBtn.performClick()
            // Lets any toast posted by the click be shown before it is read.
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(expected, ShadowToast.getTextOfLatestToast())
        }
    }

    @Test fun sendCodeFails_errorShown() {
        ShopServer.answerOnce("/api/sms/login.send.new", 500, "{}")
        val b = Robolectric.buildActivity(ChangePwdActivity::class.java).setup().get().mBinding
        b.phone.setText("13800004445")
        b.codeText.performClick()
        waitUntil("the error") { ShadowToast.getTextOfLatestToast()?.startsWith("HTTP 500") == true }
    }

    @Test fun changeWithSentCode_closesScreen_newPasswordLogsIn() {
        val phone = "13800004444"
        ShopServer.addAccount(phone, "Old#1")
        val screen = Robolectric.buildActivity(ChangePwdActivity::class.java).setup()
        val b = screen.get().mBinding
        b.phone.setText(phone)
        b.codeText.performClick()
        // Only the issued code is awaited here, not the countdown.
        waitUntil("the code") { ShopServer.lastCode(phone) != null }
        b.code.setText(ShopServer.lastCode(phone))
        b.pwd.setText("New#2")
        b.pwdAgain.setText("New#2")
        b.changePwdBtn.performClick()
        // The screen closes after a successful change, and the success toast is then awaited.
        waitUntil("the screen to close") { screen.get().isFinishing }
        waitToast("密码修改成功，请使用新密码重新登录")
        screen.destroy()
        // The old password is now refused and the new one logs in, which shows that the change
        // reached ShopServer.
        pwdLogin(phone, "Old#1", waitFor = "账号或密码错误")
        assertEquals(MainActivity::class.java.name, pwdLogin(phone, "New#2")?.component?.className)
    }
}
