package meta.uemapp.gfga.network.repo

import android.content.Intent
import android.os.Looper
import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.launcher.ARouter
import meta.uemapp.common.CommonInit
import meta.uemapp.gfga.activity.ChangePwdActivity
import meta.uemapp.gfga.activity.MainActivity
import meta.uemapp.gfga.activity.WebActivity
import meta.uemapp.gfga.appcode.AppGlobal
import meta.uemapp.gfga.model.LoginBean
import meta.uemapp.stubs.ShopServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// Issue 4: ARouter paths, interceptors and services as the app registers them.
@RunWith(RobolectricTestRunner::class)
class RouterTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val url = "https://shop.example/home"

    @Before fun setUp() {
        ShopServer.ensureStarted()
        AppGlobal.application = app
        CommonInit.context = app
    }

    /** Navigation with interceptors is asynchronous: idle the main looper until an activity starts. */
    private fun waitStarted(): Intent? {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(app).nextStartedActivity?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    @Test fun mainPath_opensMainActivity_withAutowiredUrl() {
        ARouter.getInstance().build("/main/main").withString("url", url).navigation(app)
        val intent = waitStarted()!!
        assertEquals(MainActivity::class.java.name, intent.component?.className)
        assertEquals(url, Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().url)
    }

    @Test fun webPath_isIntercepted_andOpensWebActivityWithUrlAndData() {
        val current = Robolectric.buildActivity(ChangePwdActivity::class.java).setup().get()
        ARouter.getInstance().build("/main/web").withString("url", url).withString("data", "id=1").navigation(current)
        val intent = waitStarted()!!
        assertEquals(WebActivity::class.java.name, intent.component?.className)
        assertEquals(url, intent.getStringExtra("url"))
        assertEquals("id=1", intent.getStringExtra("data"))
        // the interrupted navigation itself starts nothing more
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test fun serializationService_roundTripsObjectThroughJson() {
        val service = ARouter.getInstance().navigation(SerializationService::class.java)
        val bean = LoginBean(true, "m", "o", "s", "u", "t", "u", "a", 7200)
        assertEquals(bean, service.json2Object(service.object2Json(bean), LoginBean::class.java))
    }
}
