package meta.uemapp.common.utils

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ReplacementSpan

/**
 * 形状背景标签：以 [bg] 为背景，文字以 [textSize] 绘制并在行内垂直居中
 */
class ShapeSpan(
    private val textSize: Int,
    private val padding: Int,
    private val textColor: Int,
    val bg: Drawable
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
        bg.setBounds(
            x.toInt(), (centerY - halfHeight).toInt(),
            (x + getSize(paint, text, start, end, null)).toInt(), (centerY + halfHeight).toInt()
        )
        bg.draw(canvas)
        canvas.drawText(text ?: "", start, end, x + padding, centerY - (fm.ascent + fm.descent) / 2, tagPaint)
    }

    private fun textPaint(paint: Paint): Paint {
        val tagPaint = Paint(paint)
        tagPaint.textSize = textSize.toFloat()
        tagPaint.color = textColor
        return tagPaint
    }
}
