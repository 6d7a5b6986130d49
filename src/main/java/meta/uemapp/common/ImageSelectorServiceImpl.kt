/*
 * Picks images through the system's ACTION_GET_CONTENT picker and returns them as file paths. show
 * stores the limit and starts the picker; getImagePaths keeps at most that many URIs, uses file
 * URIs' paths as they are and copies any other content into cacheDir/image_selector.
 */
package meta.uemapp.common

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.annotation.Route
import java.io.File

/**
 * The image selector over the system's picker (multiple selection); picked content is copied into
 * the cache dir so callers get file paths.
 */
@Route(path = "/common/imageSelector")
class ImageSelectorServiceImpl : ImageSelectorService {
    lateinit var context: Context
    /** The limit of the last show: getImagePaths returns at most that many. */
    var limit = 1

    override fun init(context: Context?) {
        // init must run with a non-null context before getImagePaths reads the lateinit context.
        this.context = context!!
    }

    override fun show(activity: AppCompatActivity, requestCode: Int) = show(activity, requestCode, 9)

    override fun show(activity: AppCompatActivity, requestCode: Int, limit: Int) {
        this.limit = limit
        activity.startActivityForResult(pickIntent(limit), requestCode)
    }

    override fun show(fragment: Fragment, requestCode: Int, limit: Int) {
        this.limit = limit
        fragment.startActivityForResult(pickIntent(limit), requestCode)
    }

    /**
     * No count is passed to the picker, so getImagePaths trims the result with take(limit).
     */
    fun pickIntent(limit: Int) = Intent(Intent.ACTION_GET_CONTENT)
        .setType("image/*")
        .addCategory(Intent.CATEGORY_OPENABLE)
        .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, limit > 1)

    override fun getImagePaths(intent: Intent): MutableList<String> {
        val uris = ArrayList<Uri>()
        val clip = intent.clipData
        if (clip != null) {
            for (i in 0 until clip.itemCount) clip.getItemAt(i).uri?.let { uris.add(it) }
        } else {
            intent.data?.let { uris.add(it) }
        }
        val paths = ArrayList<String>()
        for (uri in uris.take(limit)) {
            if (uri.scheme == "file") {
                paths.add(uri.path!!)
                continue
            }
            val dir = File(context.cacheDir, "image_selector").apply { mkdirs() }
            // paths.size in the name keeps copies made in the same millisecond apart, as
            // IMG_<ms>_0.jpg and IMG_<ms>_1.jpg.
            val file = File(dir, "IMG_" + System.currentTimeMillis() + "_" + paths.size + ".jpg")
            context.contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
            paths.add(file.absolutePath)
        }
        return paths
    }
}
