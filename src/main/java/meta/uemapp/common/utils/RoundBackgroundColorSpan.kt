/*
 * A tag span whose background is a rounded rectangle in bgColor, drawn into the box TagSpan
 * computes; TagSpan draws the text over it.
 */
package meta.uemapp.common.utils

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

/**
 * 圆角背景标签：文字以 textSize 绘制在行内垂直居中的圆角矩形上。
 * [style] 为 1 时只描边（空心），否则填充 [bgColor]
 */
class RoundBackgroundColorSpan @JvmOverloads constructor(
    textSize: Int,
    private val radius: Int,
    padding: Int,
    textColor: Int,
    private val bgColor: Int,
    val style: Int = 0
) : TagSpan(textSize, padding, textColor) {

    override fun drawBackground(canvas: Canvas, rect: RectF, paint: Paint) {
        // The paint is copied so that changing its color and style leaves the caller's paint
        // unchanged; style 1 strokes only the outline, and any other value fills.
        val bgPaint = Paint(paint)
        bgPaint.color = bgColor
        bgPaint.isAntiAlias = true
        bgPaint.style = if (style == 1) Paint.Style.STROKE else Paint.Style.FILL
        canvas.drawRoundRect(rect, radius.toFloat(), radius.toFloat(), bgPaint)
    }
}
