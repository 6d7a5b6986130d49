/*
 * A tag span that stretches a Drawable over the box TagSpan computes, and TagSpan then draws the
 * text on top.
 */
package meta.uemapp.common.utils

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable

/**
 * 形状背景标签：以 [bg] 为背景，文字以 textSize 绘制并在行内垂直居中
 */
class ShapeSpan(
    textSize: Int,
    padding: Int,
    textColor: Int,
    val bg: Drawable
) : TagSpan(textSize, padding, textColor) {

    override fun drawBackground(canvas: Canvas, rect: RectF, paint: Paint) {
        // Float edges are truncated to ints, so a box from 10.7 to 40.2 gives bounds 10 to 40.
        bg.setBounds(rect.left.toInt(), rect.top.toInt(), rect.right.toInt(), rect.bottom.toInt())
        bg.draw(canvas)
    }
}
