/*
 * An ImageSpan that centers its drawable on the text's vertical middle instead of resting it on
 * the baseline; its size is taken from the drawable's bounds, which must already be set.
 */
package meta.uemapp.common.utils

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

/**
 * 图片与文字行垂直居中的 ImageSpan（图片需先设置 bounds）
 */
class VerticalImageSpan(drawable: Drawable) : ImageSpan(drawable) {

    override fun draw(
        canvas: Canvas, text: CharSequence?, start: Int, end: Int,
        x: Float, top: Int, y: Int, bottom: Int, paint: Paint
    ) {
        val image = drawable
        val fm = paint.fontMetricsInt
        // 文字中线 y + (ascent + descent) / 2，图片中心与之对齐
        val transY = y + (fm.ascent + fm.descent) / 2 - image.bounds.height() / 2
        // save/restore undoes the translate, so later drawing starts from the unshifted canvas.
        canvas.save()
        canvas.translate(x, transY.toFloat())
        image.draw(canvas)
        canvas.restore()
    }
}
