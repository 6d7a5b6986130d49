/*
 * Resolves one redirect for a URL off the main thread and hands the result to a web view layer on
 * its UI thread. Calls are queued on one shared single-thread executor, so they run one at a time
 * in the order they were submitted. On a 302, it reads Location and copies every Set-Cookie value
 * into the WebView CookieManager under both the target host and the original host. After
 * disconnecting, it posts to the view: a found target opens as a layer, and otherwise the original
 * url is loaded directly.
 */
package meta.uemapp.gfga.util

import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.webkit.CookieManager
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors
import meta.uemapp.gfga.mcode.mlayactivity.MLayview

object NetUrlUtil {
    /**
     * There is only one worker thread, so a slow response delays every later call.
     */
    private val executor = Executors.newSingleThreadExecutor()

    fun resolveRedirect(url: String,layView: MLayview) {
        executor.execute {
            var newUrl : String ? = null
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                // Redirects are not followed here, so the 302 itself, with its Location header and
                // cookies, can be read.
                connection.instanceFollowRedirects = false
                connection.connectTimeout = 5000

                val responseCode = connection.responseCode
                // 302 跳转时取出目标地址，并把 Cookie 同步到新旧两个域名
                if (responseCode == 302) {
                    newUrl = connection.getHeaderField("Location")
                    val cookie = connection.headerFields["Set-Cookie"]
                    val appCookieDomain = Uri.parse(newUrl).host
                    if(cookie != null && cookie.isNotEmpty()) {
                        val cookieManager = CookieManager.getInstance()
                        cookieManager.setAcceptCookie(true)
                        cookie.forEach {
                            cookieManager.setCookie(appCookieDomain, it)
                        }
                    }

                    // The same cookies are stored under the original host as well, so pages on
                    // either host send them.
                    val origDomain = Uri.parse(url).host
                    if(cookie != null && cookie.isNotEmpty()) {
                        val cookieManager = CookieManager.getInstance()
                        cookieManager.setAcceptCookie(true)
                        cookie.forEach {
                            cookieManager.setCookie(origDomain, it)
                        }
                    }

                }
            } catch (e: Exception) {
                // Offline, a timeout or a 302 without Location: the original url is loaded below.
                e.printStackTrace()
            }
            connection.disconnect()

            // newUrl is written on the worker thread and read here on the view's thread after the
            // request has finished.
            layView.webView.post {
                if (!TextUtils.isEmpty(newUrl)) {
                    // The marker in the original url asks for a new layer, which is used only on
                    // API 26 and later; older devices fall back to showLayer.
                    if(url.contains("gfsnewlay=true")) {
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            layView.showInNewLayer(newUrl!!)
                        }
                        else {
                            layView.showLayer(newUrl!!,null,null)
                        }
                    }
                    else {
                        layView.showLayer(newUrl!!,null,null)
                    }
                }
                else {
                    layView.webView.loadUrl(url)
                }
            }
        }

    }
}
