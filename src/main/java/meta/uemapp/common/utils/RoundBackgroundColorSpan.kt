package meta.uemapp.common.utils

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan

/**
 * 圆角背景标签：文字以 [textSize] 绘制在行内垂直居中的圆角矩形上。
 * [style] 为 1 时只描边（空心），否则填充 [bgColor]
 */
class RoundBackgroundColorSpan @JvmOverloads constructor(
    private val textSize: Int,
    private val radius: Int,
    private val padding: Int,
    private val textColor: Int,
    private val bgColor: Int,
    val style: Int = 0
) : ReplacementSpan() {

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        return (textPaint(paint).measureText(text ?: "", start, end) + padding * 2).toInt()
    }

    override fun draw(
        canvas: Canvas, text: CharSequence?, start: Int, end: Int,
        x: Float, top: Int, y: Int, bottom: Int, paint: Paint
    ) {
        val tagPaint = textPaint(paint)
        val fm = tagPaint.fontMetrics
        val centerY = (top + bottom) / 2f
        val halfHeight = (fm.descent - fm.ascent) / 2
        val rect = RectF(x, centerY - halfHeight, x + getSize(paint, text, start, end, null), centerY + halfHeight)
        val bgPaint = Paint(paint)
        bgPaint.color = bgColor
        bgPaint.isAntiAlias = true
        bgPaint.style = if (style == 1) Paint.Style.STROKE else Paint.Style.FILL
        canvas.drawRoundRect(rect, radius.toFloat(), radius.toFloat(), bgPaint)
        canvas.drawText(text ?: "", start, end, x + padding, centerY - (fm.ascent + fm.descent) / 2, tagPaint)
    }

    private fun textPaint(paint: Paint): Paint {
        val tagPaint = Paint(paint)
        tagPaint.textSize = textSize.toFloat()
        tagPaint.color = textColor
        tagPaint.style = Paint.Style.FILL
        return tagPaint
    }
}
