/*
 * Routable ARouter contract for picking images from an activity or fragment and reading the chosen
 * file paths back from the result Intent.
 */
package meta.uemapp.common

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.template.IProvider

/**
 * 图片选择器
 */
interface ImageSelectorService: IProvider {

    /**
     * Leaves the selection limit to the implementation.
     */
    fun show(activity: AppCompatActivity, requestCode: Int)
    fun show(activity: AppCompatActivity, requestCode: Int, limit: Int)
    fun show(fragment: Fragment, requestCode: Int, limit: Int)

    /**
     * Reads the selected paths from the Intent delivered with the matching requestCode result.
     */
    fun getImagePaths(intent: Intent): MutableList<String>
}
