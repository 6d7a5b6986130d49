/*
 * Robolectric tests of the app's ARouter setup after loginHost. A navigation to the web path is
 * intercepted and becomes a WebActivity start, and the serialization service is looked up by its
 * type.
 */
package meta.uemapp.gfga.network.repo

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.launcher.ARouter
import meta.uemapp.gfga.activity.ChangePwdActivity
import meta.uemapp.gfga.activity.WebActivity
import meta.uemapp.gfga.loginHost
import meta.uemapp.gfga.model.LoginBean
import meta.uemapp.gfga.waitStarted
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// ARouter paths, interceptors and services as the app registers them.
@RunWith(RobolectricTestRunner::class)
class RouterTest {
    private val url = "https://shop.example/home"

    @Before fun setUp() = loginHost()

    @Test fun webPath_isIntercepted_andOpensWebActivityWithUrlAndData() {
        val current = Robolectric.buildActivity(ChangePwdActivity::class.java).setup().get()
        // The url and data extras given to the route reappear on the intent that starts
        // WebActivity.
        ARouter.getInstance().build("/main/web").withString("url", url).withString("data", "id=1").navigation(current)
        // waitStarted returns the intent the interceptor started, leaving none behind it.
        val intent = waitStarted()
        assertEquals(WebActivity::class.java.name, intent.component?.className)
        assertEquals(url, intent.getStringExtra("url"))
        assertEquals("id=1", intent.getStringExtra("data"))
        // the interrupted navigation itself starts nothing more
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    /**
     * ARouter returns the registered SerializationService by its interface. object2Json followed
     * by json2Object must give a LoginBean equal to the original, so every field survives the
     * round trip.
     */
    @Test fun serializationService_roundTripsObjectThroughJson() {
        val service = ARouter.getInstance().navigation(SerializationService::class.java)
        val bean = LoginBean(true, "m", "o", "s", "u", "t", "u", "a", 7200)
        assertEquals(bean, service.json2Object(service.object2Json(bean), LoginBean::class.java))
    }
}
