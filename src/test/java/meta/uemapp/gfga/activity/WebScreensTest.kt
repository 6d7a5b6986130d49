/*
 * Checks the back key and the loading of the two web screens. In MainActivity, back is handed to
 * the page's goBack script, and going back from the first page brings up the exit confirmation.
 * WebActivity loads its url with the keyboard hidden and closes on back at its first page; when
 * the bridge opens it with data, it posts that data and resizes for the keyboard.
 * PostRecordingWebView is installed only for WebActivityTest, so that the post can be read back.
 */
package meta.uemapp.gfga.activity

import android.app.Activity
import android.view.KeyEvent
import android.view.WindowManager.LayoutParams
import android.webkit.WebView
import android.widget.TextView
import meta.uemapp.gfga.launchMain
import meta.uemapp.gfga.mcode.mlayactivity.MWebViewHybridInterface
import meta.uemapp.gfga.webHost
import org.junit.Assert.assertEquals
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
import org.robolectric.shadows.ShadowWebView

// The main screen's layer and the secondary web screen.

private val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)

@RunWith(RobolectricTestRunner::class)
class MainActivityWebTest {
    @Before fun setUp() = webHost()

    @Test fun opensUrl_backRunsPageGoBack_firstPageAsksToExit() {
        val main = launchMain("https://store.portal.example/home")
        val web = main.mLayView.webView
        assertEquals("https://store.portal.example/home", shadowOf(web).lastLoadedUrl)
        // true means that MainActivity consumed the key instead of finishing.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back))
        // Back is passed on to the page's own navigation script.
        assertTrue(shadowOf(web).lastEvaluatedJavascript.contains("window.jmcm.page.goBack();"))
        // Going back from the first page should bring up the exit confirmation dialog.
        web.goBack()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("确定要退出吗？", dialog.findViewById<TextView>(android.R.id.message).text.toString())
    }

    @Test fun backAfterWebScreenClosed_reachesMainPage() {
        val main = launchMain("https://store.portal.example/home")
        WebActivity.start(main, "https://app.example/MyCenter2/UserAgreement")
        // Builds WebActivity from the intent that start() sent, then takes it through pause, stop
        // and destroy, as when it closes.
        val screen = Robolectric.buildActivity(WebActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        screen.pause().stop().destroy()
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back))
        // Once the second screen is gone, back must still reach the main screen's own web view.
        assertTrue(shadowOf(main.mLayView.webView).lastEvaluatedJavascript.contains("window.jmcm.page.goBack();"))
    }
}

/** Records WebView.postUrl, which Robolectric's WebView does not keep. */
@Implements(WebView::class)
class PostRecordingWebView : ShadowWebView() {
    @Implementation
    protected fun postUrl(url: String, postData: ByteArray) {
        // Keeps only the latest post, with the body decoded using the platform charset; it is
        // static so the test can read it after the activity is built.
        lastPost = url to String(postData)
    }

    companion object {
        var lastPost: Pair<String, String>? = null
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PostRecordingWebView::class])
class WebActivityTest {
    @Before fun setUp() = webHost()

    @Test fun start_loadsUrl_keyboardHidden_backAtFirstPageCloses() {
        val app = RuntimeEnvironment.getApplication()
        WebActivity.start(app, "https://app.example/MyCenter2/UserAgreement")
        val web = Robolectric.buildActivity(WebActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertEquals("https://app.example/MyCenter2/UserAgreement", shadowOf(web.mLayView.webView).lastLoadedUrl)
        // The state mask separates the keyboard visibility bits of softInputMode from its adjust
        // bits.
        assertEquals(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN, web.window.attributes.softInputMode and LayoutParams.SOFT_INPUT_MASK_STATE)
        assertTrue(web.onKeyDown(KeyEvent.KEYCODE_BACK, back))
        assertTrue(web.isFinishing)
    }

    @Test fun openWebPageWithData_postsIt_keyboardResizes() {
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        MWebViewHybridInterface.openWebPage(from, "/pay/confirm", "orderId=7", true)
        val web = Robolectric.buildActivity(WebActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()
        assertEquals("https://store.portal.example/pay/confirm" to "orderId=7", PostRecordingWebView.lastPost)
        // A screen opened with data resizes for the keyboard instead of hiding it.
        assertEquals(LayoutParams.SOFT_INPUT_ADJUST_RESIZE, web.window.attributes.softInputMode and LayoutParams.SOFT_INPUT_MASK_ADJUST)
    }
}
