/*
 * Checks the network layer exactly as the application's own Hilt singleton component builds it. A
 * login-SMS request reaches ShopServer with a JSON content type, and a 401 answer comes back to
 * the caller as an HttpException while the app shows the re-login toast and starts LoginActivity.
 * setUp has to run before any service is taken from the component, so the server is listening,
 * AppGlobal holds this test's application and CommonInitializer has run.
 */
package meta.uemapp.gfga

import androidx.startup.AppInitializer
import kotlinx.coroutines.runBlocking
import meta.uemapp.common.CommonInitializer
import meta.uemapp.gfga.activity.ChangePwdActivity
import meta.uemapp.gfga.activity.LoginActivity
import meta.uemapp.gfga.appcode.AppGlobal
import meta.uemapp.stubs.ShopServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import retrofit2.HttpException

// The Hilt component as the app builds it (AppApplication -> Hilt_AppApplication).
@RunWith(RobolectricTestRunner::class)
class AppComponentTest {
    /**
     * A getter rather than a stored value, so every access reads the Application that Robolectric
     * created for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication() as AppApplication
    private val component get() = app.generatedComponent() as DaggerAppApplication_HiltComponents_SingletonC
    /**
     * The request path both tests send to and inspect on ShopServer.
     */
    private val sendSms = "/api/sms/login.send.new"

    @Before fun setUp() {
        ShopServer.ensureStarted()
        AppGlobal.application = app
        AppInitializer.getInstance(app).initializeComponent(CommonInitializer::class.java)
    }

    @Test fun apiCalls_goToBaseUrl_withJsonHeader() = runBlocking {
        assertTrue(component.mainApiServiceProvider!!.get().sendLoginSms("13800002222").mSuccess)
        assertEquals("application/json", ShopServer.lastHeader(sendSms, "Content-Type"))
    }

    @Test fun unauthorized_toastsRelogin_andOpensLogin() {
        // A screen is already open when the call fails, and the test expects LoginActivity to be
        // started from it.
        Robolectric.buildActivity(ChangePwdActivity::class.java).setup()
        // Queues a 401 with an empty JSON body as the answer to the next send-SMS request.
        ShopServer.answerOnce(sendSms, 401, "{}")
        // runCatching keeps the thrown exception so that its HTTP status can be asserted.
        val error = runCatching { runBlocking { component.mainApiServiceProvider!!.get().sendLoginSms("13800003333") } }
        assertEquals(401, (error.exceptionOrNull() as HttpException).code())
        // The login screen is started asynchronously after the failed call, so the test polls for
        // the next started activity.
        assertEquals(LoginActivity::class.java.name, waitStarted().component?.className)
        assertTrue(ShadowToast.showedToast("登录信息已过期，请重新登录"))
    }
}
