package meta.uemapp.gfga

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import java.time.Duration
import java.util.Timer
import meta.uemapp.gfga.activity.MainActivity
import meta.uemapp.gfga.appcode.AppCacheWebFiles
import meta.uemapp.gfga.appcode.AppGlobal
import meta.uemapp.stubs.ShopServer
import meta.uemapp.stubs.WebFilesHandler
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// Shared set-up for the issue 6 tests (web layers, web screen, caches, config).

/** Server up with empty web-file state; the app's static holders point at this test's Application. */
internal fun webHost() {
    ShopServer.ensureStarted()
    WebFilesHandler.reset()
    AppGlobal.application = RuntimeEnvironment.getApplication()
    AppGlobal.filesDir = null
    AppGlobal.cacheWebDir = null
    AppGlobal.downloadDir = null
    // MainActivity starts the cache timer only when none is set; only the cache test wants it.
    if (AppCacheWebFiles.timer == null) AppCacheWebFiles.timer = Timer(true).apply { cancel() }
}

/** Runs the main looper (and its clock, for layer animations) until cond holds. */
internal fun webWait(what: String, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        if (cond()) return
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        Thread.sleep(20)
    }
}

internal fun launchMain(url: String): MainActivity = Robolectric.buildActivity(
    MainActivity::class.java, Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("url", url)
).setup().get()

internal fun getRequest(url: String) = object : WebResourceRequest {
    override fun getUrl(): Uri = Uri.parse(url)
    override fun isForMainFrame() = false
    override fun isRedirect() = false
    override fun hasGesture() = false
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}
