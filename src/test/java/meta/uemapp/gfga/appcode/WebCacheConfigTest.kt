/*
 * Covers the offline web-file cache and the config the server supplies. AppCacheWebFilesTest lets
 * MainActivity start the real sync timer against WebFilesHandler, then checks which files reached
 * the cache folder and that the web view client answers from disk unless a page is in
 * noCachePages. AppConfigTest feeds appconfig.json and pageconfig.json through WebFilesHandler and
 * checks how AppConfig normalises them, how the client blocks domains and schemes, and how the
 * page lists change layers and the status bar. Its tearDown resets the static AppConfig lists that
 * later tests rely on.
 */
package meta.uemapp.gfga.appcode

import android.graphics.Color
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import kotlin.concurrent.thread
import meta.mhelper.HttpHelper
import meta.mhelper.HttpRequestConfig
import meta.uemapp.gfga.getRequest
import meta.uemapp.gfga.launchMain
import meta.uemapp.gfga.waitUntil
import meta.uemapp.gfga.webHost
import meta.uemapp.stubs.WebFilesHandler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// Offline web-file cache and server config, against the replacement server (WebFilesHandler).

@RunWith(RobolectricTestRunner::class)
class AppCacheWebFilesTest {
    @Before fun setUp() = webHost()
    /**
     * Stops the sync timer that the test let MainActivity start, so it does not keep running into
     * later tests.
     */
    @After fun tearDown() { AppCacheWebFiles.timer?.cancel() }

    @Test fun timerSyncsNewAndChangedFiles_thenClientAnswersFromDisk() {
        val base = "https://main.portal.example/web/"
        // Its .. segments would lead out of the cache folder; the test expects the file to be
        // neither fetched nor written.
        val escaping = "https://main.portal.example/../../evil.js"
        WebFilesHandler.putFile(base + "app.js", "var a=1;")
        WebFilesHandler.putFile(base + "same.css", "body{}")
        WebFilesHandler.putFile(base + "Page.html", "<p>new</p>")
        WebFilesHandler.putFile(escaping, "x")
        // The cache folder path is used in lowercase, and the server lists Page.html while
        // page.html is on disk, so the sync is expected to store names in lowercase and replace
        // the old page.
        val dir = File(AppGlobal.getCacheWebDir().lowercase(), "main.portal.example/web").apply { mkdirs() }
        // Same content as the server's copy, so it must not be downloaded again (zero hits).
        File(dir, "same.css").writeText("body{}")
        File(dir, "page.html").writeText("<p>old</p>")
        // An empty last-sync time, no timer and running false together make MainActivity start a
        // full sync.
        AppGlobal.putPref("cacheWebFiles_lastTime", "")
        AppCacheWebFiles.timer = null
        AppCacheWebFiles.running = false

        val main = launchMain("https://store.portal.example/home")
        // The last-sync time is written when the sync ends, as yyyy-MM-dd HH:mm with the seconds
        // always 00.
        waitUntil("sync done") { AppGlobal.getPref("cacheWebFiles_lastTime").isNotEmpty() }
        assertTrue(AppGlobal.getPref("cacheWebFiles_lastTime").matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:00")))
        // The list request is expected to carry the company code gfga.
        assertTrue(WebFilesHandler.lastListQuery()!!.contains("\"companyCode\":\"gfga\""))
        assertEquals("var a=1;", File(dir, "app.js").readText())
        assertEquals("<p>new</p>", File(dir, "page.html").readText())
        assertEquals(0, WebFilesHandler.hits(base + "same.css"))
        assertEquals(0, WebFilesHandler.hits(escaping))
        // Nothing escaped into the files folder either.
        assertFalse(File(AppGlobal.getFilesDirPath().lowercase(), "evil.js").exists())

        val web = main.mLayView.webView
        val client = shadowOf(web).webViewClient
        // The cached app.js is served straight from disk.
        assertEquals("var a=1;", client.shouldInterceptRequest(web, getRequest(base + "app.js"))!!.data.reader().readText())
        // Once its path is in noCachePages, the request is not intercepted and the WebView fetches
        // it itself.
        AppConfig.noCachePages = arrayListOf("/web/app.js")
        assertNull(client.shouldInterceptRequest(web, getRequest(base + "app.js")))
    }
}

@RunWith(RobolectricTestRunner::class)
class AppConfigTest {
    @Before fun setUp() = webHost()

    @After fun tearDown() {
        WebFilesHandler.reset()
        AppConfig.legalDomainCheckEnabled = false
        AppConfig.nonReuseList = ArrayList()
        AppConfig.fullScreenList = ArrayList()
    }

    @Test fun serverConfigApplied_companyKeyFirst_illegalDomainNotLoaded() {
        // The mixed-case values are expected back in lowercase, and "On" enables the domain check.
        WebFilesHandler.setConfig("appconfig.json", """{"noCachePages":["/Web/Index.html"],"enableCheckLegalDomain":"On","legalDomain":["Shop.example"],"legalScheme":["https","tel"]}""")
        // The company-prefixed key gfganonReuseList takes precedence over the plain nonReuseList,
        // so /Pay counts and /a does not.
        WebFilesHandler.setConfig("pageconfig.json", """{"nonReuseList":["/a"],"gfganonReuseList":["/Pay"],"fullScreenList":["/Video"]}""")
        AppConfig.init()
        // The config is fetched and applied asynchronously.
        waitUntil("config applied") { AppConfig.legalSchemes.contains("tel") && AppConfig.fullScreenList.isNotEmpty() }
        assertEquals(listOf("/web/index.html"), AppConfig.noCachePages)
        // The server's Shop.example is lowercased and added after the two domains AppConfig
        // already holds.
        assertEquals(listOf("mall.example", "mall2.example", "shop.example"), AppConfig.legalDomains)
        assertTrue(AppConfig.legalDomainCheckEnabled)
        // Matching ignores case and query: /pay?id=1 matches /Pay.
        assertTrue(AppConfig.isNonReusePage("https://shop.example/pay?id=1"))
        assertFalse(AppConfig.isNonReusePage("https://shop.example/a"))
        assertTrue(AppConfig.isFullScreenPage("https://shop.example/video"))

        val main = launchMain("https://shop.example/home")
        val web = main.mLayView.webView
        val client = shadowOf(web).webViewClient
        // true means the load is stopped: evil.example is not a legal domain and weixin is not a
        // legal scheme; neither may start an activity.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://evil.example/x"))
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://pay"))
        assertNull(shadowOf(main).nextStartedActivity)
        // A subdomain of a legal domain is left to load (false), while lastLoadedUrl stays at the
        // page loaded at launch.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://m.shop.example/x"))
        assertEquals("https://shop.example/home", shadowOf(web).lastLoadedUrl)
    }

    @Test fun configDocumentCutOff_isAnError() {
        // A loopback server with a backlog of one, on a free port, answering a single connection.
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
            thread {
                server.accept().use {
                    it.getInputStream().read(ByteArray(4096))
                    // Declares a chunk of 0x20 (32) bytes but sends only the 16-byte start of the
                    // JSON and then closes, so the body is cut off.
                    it.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n20\r\n{\"nonReuseList\":".toByteArray())
                }
            }
            var outcome = ""
            // outcome is read right after request returns, so the listener is expected to be
            // called on this thread before that.
            HttpHelper.request("http://localhost:${server.localPort}/res/pageconfig.json", null, String::class.java, HttpRequestConfig(),
                object : HttpHelper.OnProgressListener {
                    override fun onSuccess(o: Any?, config: HttpRequestConfig?) { outcome = "success $o" }
                    override fun onError(code: Int, e: Exception?, config: HttpRequestConfig?) { outcome = "error $code" }
                })
            // Code 0 marks a failed read rather than an HTTP error status.
            assertEquals("error 0", outcome)
        }
    }

    @Test fun pageLists_nonReusePageLoadsAnew_fullScreenPageGetsTransparentBar() {
        // /home may not be reused, so opening it again must create a new layer; /video is
        // full-screen.
        AppConfig.nonReuseList = arrayListOf("/home")
        AppConfig.fullScreenList = arrayListOf("/video")
        val main = launchMain("https://shop.example/home")
        val bottom = main.mLayView
        // The status bar starts white.
        assertEquals(Color.WHITE, main.window.statusBarColor)
        bottom.webView.hybridInterface.openLay("https://shop.example/home")
        waitUntil("the page in a new layer") { bottom.nextLayer != null }
        // The same url opens in a new layer instead of the existing one.
        assertEquals("https://shop.example/home", shadowOf(bottom.nextLayer.webView).lastLoadedUrl)
        bottom.nextLayer.webView.hybridInterface.openLay("https://shop.example/video")
        waitUntil("the full-screen page") { bottom.nextLayer.nextLayer != null }
        // A full-screen page turns the status bar transparent.
        assertEquals(Color.TRANSPARENT, main.window.statusBarColor)
    }
}
