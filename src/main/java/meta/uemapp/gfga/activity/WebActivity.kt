/*
 * Shows one page in a fresh MLayview layer attached to this activity; it is reached through the
 * /main/web route or the start helpers. While open, this screen keeps the MLayview.instance that
 * was current before it, and release() puts that value back. Back presses move through the layer's
 * web view history instead of closing the activity at once.
 */
package meta.uemapp.gfga.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.view.WindowManager
import com.alibaba.android.arouter.facade.annotation.Route
import dagger.hilt.android.AndroidEntryPoint
import meta.uemapp.common.mvvm.v.BaseFrameActivity
import meta.uemapp.gfga.databinding.ActivityWebBinding
import meta.uemapp.gfga.mcode.mlayactivity.MLayview

/** Secondary web screen: one page in its own layer, posting "data" when given. */
@Route(path = "/main/web")
@AndroidEntryPoint
class WebActivity : BaseFrameActivity<ActivityWebBinding>() {

    /**
     * Assigned in initView; onKeyDown and the layer's page depend on it.
     */
    lateinit var mLayView: MLayview

    /** The layer that was current before this screen showed its own; current again when it closes. */
    private var previousLayer: MLayview? = null

    override fun ActivityWebBinding.initView() {
        // Pages that take input resize above the keyboard; others keep it hidden.
        window.setSoftInputMode(
            if (intent.getBooleanExtra("keyBoardEnabled", false)) WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            else WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        )
        // Captured first, before this screen's own layer is created.
        previousLayer = MLayview.instance
        mLayView = MLayview()
        mLayView.attach(this@WebActivity)
        mLayView.animateTransition = false
        // A missing url or data extra goes through as null; start() never sets data.
        mLayView.showLayer(intent.getStringExtra("url"), null, intent.getStringExtra("data"))
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // At the first page MWebView's goBack finishes this screen.
            mLayView.getInstance().webView.goBack()
            // Returning true stops the default Back handling from finishing the activity directly.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun release() {
        // The value put back may be null if no layer was current when this screen opened.
        MLayview.instance = previousLayer
    }

    companion object {
        @JvmStatic
        fun start(context: Context, url: String?) {
            val intent = Intent(context, WebActivity::class.java)
            intent.putExtra("url", url)
            // Starting an activity from a non-Activity context, such as the application, needs
            // FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        @JvmStatic
        fun startWithData(activity: Activity, url: String?, data: String?) {
            val intent = Intent(activity, WebActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("data", data)
            activity.startActivity(intent)
        }
    }
}
