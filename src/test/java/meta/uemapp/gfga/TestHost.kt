/*
 * Holds the set-up and polling helpers that every test calls before it touches the app. loginHost
 * and webHost repoint the static holders, which outlive each per-test Robolectric Application.
 * waitUntil and waitStarted step the main looper until asynchronous work has finished. pageAnswer
 * reads what the app returned to a page through evaluateJavascript, while launchMain and
 * getRequest build the main screen and a plain GET request for WebViewClient calls.
 */
package meta.uemapp.gfga

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.time.Duration
import java.util.Timer
import meta.uemapp.common.CommonInit
import meta.uemapp.gfga.activity.MainActivity
import meta.uemapp.gfga.appcode.AppCacheWebFiles
import meta.uemapp.gfga.appcode.AppGlobal
import meta.uemapp.stubs.ShopServer
import meta.uemapp.stubs.WebFilesHandler
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// Shared set-up of the tests: the replacement server, the app's static holders, main-looper waits, page answers.

/** Server up; one Application per test under Robolectric: point the app's static holders at this one. */
internal fun loginHost() {
    ShopServer.ensureStarted()
    // AppGlobal and CommonInit keep the context in static fields; without this they would still
    // point at an earlier test's application.
    AppGlobal.application = RuntimeEnvironment.getApplication()
    CommonInit.context = RuntimeEnvironment.getApplication()
}

/** As loginHost, with empty web-file state and fresh app folders. */
internal fun webHost() {
    // After the host set-up, the web-file handler and the cached folder paths are cleared, and a
    // timer that is cancelled at once is set, so it is non-null but never runs a task.
    loginHost()
    WebFilesHandler.reset()
    AppGlobal.filesDir = null
    AppGlobal.cacheWebDir = null
    AppGlobal.downloadDir = null
    // MainActivity starts the cache timer only when none is set; only the cache test wants it.
    if (AppCacheWebFiles.timer == null) AppCacheWebFiles.timer = Timer(true).apply { cancel() }
}

/** Runs the main looper (and its clock, for layer animations) until cond holds. */
internal fun waitUntil(what: String, cond: () -> Boolean) {
    // Gives up after 10 s of wall time; each round moves the looper clock 100 ms forward and then
    // sleeps 20 ms so background threads such as network calls can progress.
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        if (cond()) return
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        Thread.sleep(20)
    }
}

/** The next activity the app starts (navigation through interceptors is asynchronous). */
internal fun waitStarted(): Intent {
    var started: Intent? = null
    waitUntil("an activity to start") {
        // nextStartedActivity removes the intent it returns, so it is kept in started; the loop
        // stops on the first non-null one.
        started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        started != null
    }
    return started!!
}

/** The argument of the page callback [name] in the last script [web] ran; "" when it was called without one. */
internal fun pageAnswer(web: WebView, name: String): String {
    shadowOf(Looper.getMainLooper()).idle()
    // Only the latest evaluated script is kept, so an answer must be read before the next bridge
    // call replaces it.
    val js = shadowOf(web).lastEvaluatedJavascript ?: ""
    assertTrue(js, js.contains("window.frm.$name.callback("))
    // Returns the raw argument, still in JSON form: for
    // "window.frm.getAndroidId.callback(\"a1b2c3\");" it yields "\"a1b2c3\"", quotes included.
    return js.substringAfter("window.frm.$name.callback(").removeSuffix(");")
}

/**
 * Only for callbacks whose argument is a JSON object; a quoted string or a bare number would fail
 * asObjectect conversion.
 */
internal fun pageAnswerJson(web: WebView, name: String): JsonObject = JsonParser.parseString(pageAnswer(web, name)).asJsonObject

internal fun launchMain(url: String): MainActivity = Robolectric.buildActivity(
    MainActivity::class.java, Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("url", url)
).setup().get()

/**
 * Only the URL varies; the other members describe a plain GET for a subresource, with no redirect,
 * no gesture and no headers.
 */
internal fun getRequest(url: String) = object : WebResourceRequest {
    override fun getUrl(): Uri = Uri.parse(url)
    override fun isForMainFrame() = false
    override fun isRedirect() = false
    override fun hasGesture() = false
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}
