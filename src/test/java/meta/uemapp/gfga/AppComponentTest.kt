package meta.uemapp.gfga

import android.os.Looper
import androidx.startup.AppInitializer
import kotlinx.coroutines.runBlocking
import meta.uemapp.common.CommonInitializer
import meta.uemapp.gfga.activity.ChangePwdActivity
import meta.uemapp.gfga.activity.LoginActivity
import meta.uemapp.gfga.appcode.AppGlobal
import meta.uemapp.gfga.viewmodel.LoginViewModel
import meta.uemapp.stubs.ShopServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import retrofit2.HttpException

// Issue 4: the Hilt component as the app builds it (AppApplication -> Hilt_AppApplication).
@RunWith(RobolectricTestRunner::class)
class AppComponentTest {
    private val app get() = RuntimeEnvironment.getApplication() as AppApplication
    private val component get() = app.generatedComponent() as DaggerAppApplication_HiltComponents_SingletonC
    private val sendSms = "/api/sms/login.send.new"

    @Before fun setUp() {
        ShopServer.ensureStarted()
        AppGlobal.application = app
        AppInitializer.getInstance(app).initializeComponent(CommonInitializer::class.java)
    }

    @Test fun screensViewModels_shareTheOneRepository() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get().viewModel
        val changePwd = Robolectric.buildActivity(ChangePwdActivity::class.java).setup().get().viewModel
        val repository = component.mainRepositoryProvider!!.get()
        assertSame(repository, changePwd.repository)
        assertSame(repository, LoginViewModel::class.java.getDeclaredField("mRepository").apply { isAccessible = true }.get(login))
    }

    @Test fun apiCalls_goToBaseUrl_withJsonHeader_andSendBackCookies() = runBlocking {
        val api = component.mainApiServiceProvider!!.get()
        ShopServer.answerOnce(sendSms, 200, """{"success":true,"msg":"ok"}""", "sid=abc; Path=/")
        assertTrue(api.sendLoginSms("13800002222").mSuccess)
        assertEquals("application/json", ShopServer.lastHeader(sendSms, "Content-Type"))
        api.sendLoginSms("13800002222")
        assertEquals("sid=abc", ShopServer.lastHeader(sendSms, "Cookie"))
    }

    @Test fun unauthorized_toastsRelogin_andOpensLogin() {
        Robolectric.buildActivity(ChangePwdActivity::class.java).setup()
        ShopServer.answerOnce(sendSms, 401, "{}")
        val error = runCatching { runBlocking { component.mainApiServiceProvider!!.get().sendLoginSms("13800003333") } }
        assertEquals(401, (error.exceptionOrNull() as HttpException).code())
        val end = System.currentTimeMillis() + 10_000
        var started = shadowOf(app).nextStartedActivity
        while (started == null && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
            started = shadowOf(app).nextStartedActivity
        }
        assertEquals(LoginActivity::class.java.name, started?.component?.className)
        assertTrue(ShadowToast.showedToast("登录信息已过期，请重新登录"))
    }
}
