/*
 * Robolectric tests drive the web layer stack, its web view client, chrome client and download
 * listener through a main activity launched on a home page. Each test reaches the top MLayview
 * through launchMain(HOME).mLayView and acts on its WebView, its hybrid interface or its shadow.
 * Layers form a chain from the bottom through nextLayer, and getInstance returns whichever layer
 * was shown last. Page loads, dialogs and downloads finish later than the call that starts them,
 * so each test waits on waitUntil before asserting on their results.
 */
package meta.uemapp.gfga.mcode.mlayactivity

import android.Manifest
import android.content.DialogInterface
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.webkit.JsResult
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import java.io.ByteArrayOutputStream
import java.io.File
import meta.uemapp.gfga.R
import meta.uemapp.gfga.appcode.AppGlobal
import meta.uemapp.gfga.dialog.PermissionSettingDialog
import meta.uemapp.gfga.launchMain
import meta.uemapp.gfga.waitUntil
import meta.uemapp.gfga.webHost
import meta.uemapp.stubs.WebFilesHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

// Stacked layers, the web view client, page downloads.

private const val HOME = "https://store.portal.example/home"

@RunWith(RobolectricTestRunner::class)
class MLayviewTest {
    @Before fun setUp() = webHost()

    @Test fun openLay_opensLayerAbove_backReturnsToPrevious() {
        val bottom = launchMain(HOME).mLayView
        bottom.webView.hybridInterface.openLay("https://main.portal.example/list")
        // Opening a layer hides the lower layer's root rather than removing it, which is why going
        // back can show it again.
        waitUntil("layer above shown, bottom hidden") { bottom.nextLayer != null && bottom.layoutRoot.visibility == View.GONE }
        val top = bottom.nextLayer
        // getInstance now returns the top layer, not the one that opened it.
        assertSame(top, bottom.getInstance())
        assertEquals("https://main.portal.example/list", shadowOf(top.webView).lastLoadedUrl)
        // Going back on a layer that holds only its first page closes the layer: it is hidden and
        // loaded with about:blank, and the layer below is visible and current again.
        top.webView.goBack()
        waitUntil("previous layer shown") { top.layoutRoot.visibility == View.GONE }
        assertSame(bottom, bottom.getInstance())
        assertEquals(View.VISIBLE, bottom.layoutRoot.visibility)
        assertEquals("about:blank", shadowOf(top.webView).lastLoadedUrl)
        val fresh = MLayview().attach(bottom.activity) // no page loaded yet
        // Showing a layer with all-null arguments still makes it current, so getInstance does not
        // depend on a page having loaded.
        fresh.showLayer(null, null, null)
        assertSame(fresh, bottom.getInstance())
    }

    @Test fun gfsnewlayLink_followsRedirectIntoNewLayer() {
        val bottom = launchMain(HOME).mLayView
        // The stub answers the marked link with a redirect, so the new layer must load the
        // redirect's target, not the link itself.
        WebFilesHandler.redirect("https://main.portal.example/go?gfsnewlay=true", "https://main.portal.example/target")
        // Returning true keeps the current layer from loading the link; the new layer appears
        // later, hence the wait.
        assertTrue(shadowOf(bottom.webView).webViewClient.shouldOverrideUrlLoading(bottom.webView, "https://main.portal.example/go?gfsnewlay=true"))
        waitUntil("redirected layer") { bottom.nextLayer != null }
        assertEquals("https://main.portal.example/target", shadowOf(bottom.nextLayer.webView).lastLoadedUrl)
        val unreachable = "https://main.portal.example:1/go?gfsnewlay=true" // nothing listens: the page itself loads
        assertTrue(shadowOf(bottom.webView).webViewClient.shouldOverrideUrlLoading(bottom.webView, unreachable))
        // When the redirect cannot be followed, the link loads in the same layer, and the call is
        // still reported as overridden.
        waitUntil("the original url") { shadowOf(bottom.webView).lastLoadedUrl == unreachable }
    }

    @Test fun eleventhLayer_recyclesTheOneAboveTheBottom() {
        val bottom = launchMain(HOME).mLayView
        var top = bottom
        // Nine new layers on top of the bottom one make ten layers in the chain.
        for (i in 1..9) {
            top.showInNewLayer("https://main.portal.example/p$i")
            top = top.nextLayer
        }
        val second = bottom.nextLayer
        val third = second.nextLayer
        // This request would make an eleventh layer. Instead, the layer just above the bottom is
        // unlinked and the third becomes bottom.nextLayer. The second is then reused on top, so
        // the count stays at 10.
        top.showInNewLayer("https://main.portal.example/p10")
        assertEquals(10, bottom.getLayerCount())
        assertSame(third, bottom.nextLayer)
        assertSame(second, top.nextLayer)
        // The reused layer is tagged so that its old history is cleared when its next page
        // finishes, as MWebViewClientTest checks.
        assertEquals("clearHistory", second.webView.tag)
        waitUntil("recycled layer shows p10") { shadowOf(second.webView).lastLoadedUrl == "https://main.portal.example/p10" }
        // A reused layer becomes current just as a new one does.
        assertSame(second, bottom.getInstance())
    }
}

@RunWith(RobolectricTestRunner::class)
class MWebViewClientTest {
    @Before fun setUp() = webHost()

    @Test fun outsideSchemeOpensOutside_pageFinishClearsTaggedHistoryAndHidesProgress() {
        val main = launchMain(HOME)
        val layer = main.mLayView
        val client = shadowOf(layer.webView).webViewClient
        // A non-web scheme is handed to another activity with the URL as intent data, and
        // returning true keeps it out of the WebView. An https URL returns false and loads in
        // place.
        assertTrue(client.shouldOverrideUrlLoading(layer.webView, "tel:10086"))
        assertEquals(Uri.parse("tel:10086"), shadowOf(main).nextStartedActivity.data)
        assertFalse(client.shouldOverrideUrlLoading(layer.webView, "https://main.portal.example/a"))

        // This is the tag set when a layer is recycled. onPageFinished acts on it once and then
        // clears it, so later pages keep their history.
        layer.webView.tag = "clearHistory"
        layer.progressBar.visibility = View.VISIBLE
        assertFalse(shadowOf(layer.webView).wasClearHistoryCalled())
        // Finishing a page also hides the progress bar.
        client.onPageFinished(layer.webView, "https://main.portal.example/a")
        assertTrue(shadowOf(layer.webView).wasClearHistoryCalled())
        assertNull(layer.webView.tag)
        assertEquals(View.GONE, layer.progressBar.visibility)
    }
}

@RunWith(RobolectricTestRunner::class)
class MWebViewChromeClientTest {
    @Before fun setUp() = webHost()

    @Test fun pageAlertAndConfirm_showTheirText_answerThePage() {
        val layer = launchMain(HOME).mLayView
        val chrome = layer.webView.webChromeClient!!
        val confirmed = ArrayList<JsResult>()
        // Each JsResult reports into confirmed when its dialog is accepted. A refused confirm is
        // checked through the shadow's wasCancelled instead, so confirmed lists only accepted
        // results.
        fun result() = JsResult(JsResult.ResultReceiver { confirmed.add(it) })
        // Checks that the latest dialog shows the page's message text, and returns that dialog for
        // pressing.
        fun shown(text: String) = (ShadowDialog.getLatestDialog() as AlertDialog).also {
            assertEquals(text, it.findViewById<TextView>(android.R.id.message)!!.text.toString())
        }
        // Checks the button's label against the string resource and clicks it. It then idles the
        // main looper so the click's callbacks run before the next assertion.
        fun press(dialog: AlertDialog, which: Int, label: Int) {
            val button = dialog.getButton(which)
            assertEquals(layer.activity.getString(label), button.text.toString())
            button.performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }

        val alert = result()
        // Returning true tells the WebView that the app shows its own dialog for the alert.
        assertTrue(chrome.onJsAlert(layer.webView, HOME, "已保存", alert))
        press(shown("已保存"), DialogInterface.BUTTON_POSITIVE, android.R.string.ok)
        val no = result()
        chrome.onJsConfirm(layer.webView, HOME, "删除吗？", no)
        // The negative button refuses and the positive one accepts. Separate results keep the two
        // outcomes apart.
        press(shown("删除吗？"), DialogInterface.BUTTON_NEGATIVE, R.string.cancel_booking_failed_dialog_cancel)
        val yes = result()
        chrome.onJsConfirm(layer.webView, HOME, "删除吗？", yes)
        press(shown("删除吗？"), DialogInterface.BUTTON_POSITIVE, R.string.dialog_ok)
        assertEquals(listOf(alert, yes), confirmed)
        assertTrue(shadowOf(no).wasCancelled())
    }
}

@RunWith(RobolectricTestRunner::class)
class MWebViewDownLoadListenerTest {
    @Before fun setUp() = webHost()

    @Test fun download_asksPermission_savesByNameRules_asksBeforeReplacing_refusesEscapingName() {
        val app = RuntimeEnvironment.getApplication()
        val main = launchMain(HOME)
        // This is the listener registered on the layer's WebView, cast to its concrete type to
        // reach checkAndDownload.
        val listener = main.mLayView.webView.let { shadowOf(it).downloadListener as MWebViewDownLoadListener }
        val url = "https://main.portal.example/files/get?id=1&filename=a%20b.pdf"
        WebFilesHandler.putFile("https://main.portal.example/files/get", "PDF")

        // These are the DownloadListener arguments: an empty user agent and content disposition,
        // the PDF mime type, and a length of 3, which is the size of the stubbed body.
        listener.onDownloadStart(url, "", "", "application/pdf", 3)
        waitUntil("permission explained") { ShadowDialog.getLatestDialog() is PermissionSettingDialog }
        // Without storage permission the listener shows PermissionSettingDialog and fetches
        // nothing.
        assertEquals(0, WebFilesHandler.hits("https://main.portal.example/files/get"))

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val saved = ByteArrayOutputStream()
        // The bytes the listener writes for the first Downloads row land in saved.
        shadowOf(main.contentResolver).registerOutputStream(Uri.withAppendedPath(MediaStore.Downloads.EXTERNAL_CONTENT_URI, "1"), saved) // first insert
        listener.onDownloadStart(url, "", "", "application/pdf", 3)
        waitUntil("downloaded") { saved.toString() == "PDF" }
        val values = shadowOf(main.contentResolver).insertStatements.last().contentValues
        // The name comes from the filename query parameter: a%20b.pdf decodes to "a b.pdf", and
        // dropping the space gives ab.pdf.
        assertEquals("ab.pdf", values.getAsString(MediaStore.Downloads.DISPLAY_NAME))
        assertEquals("Download/MetaPhoto", values.getAsString(MediaStore.Downloads.RELATIVE_PATH))

        // A file with the same name already in the download directory makes checkAndDownload ask
        // before downloading again, instead of overwriting it.
        File(AppGlobal.getDownloadDir(), "ab.pdf").writeText("old")
        listener.checkAndDownload(url, "application/pdf")
        assertEquals("文件已存在，是否重新下载？", ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())

        // A filename of .. is refused with the failure toast.
        listener.checkAndDownload("https://main.portal.example/files/get?filename=..", null)
        assertEquals("文件下载失败，请稍后再试！", ShadowToast.getTextOfLatestToast())
        // The toast is reset so that the next assertion must see a new toast, not this one.
        ShadowToast.reset()
        listener.checkAndDownload("https://main.portal.example/files/50%off.pdf", null) // not an escape
        assertEquals("文件下载失败，请稍后再试！", ShadowToast.getTextOfLatestToast())
    }
}
