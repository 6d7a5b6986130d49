/*
 * A ReplacementSpan base for inline tags. getSize gives the text width at the tag's own size plus
 * padding on both sides. draw centers a box one text-height tall on the line's middle, lets the
 * subclass paint the background there, then draws the text over it.
 */
package meta.uemapp.common.utils

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan

/**
 * 行内标签：文字以 [textSize]、[textColor] 绘制，左右留 [padding]，在行内垂直居中；背景由子类绘制
 */
abstract class TagSpan(
    private val textSize: Int,
    private val padding: Int,
    private val textColor: Int
) : ReplacementSpan() {

    /** 在标签区域 [rect] 内绘制背景 */
    protected abstract fun drawBackground(canvas: Canvas, rect: RectF, paint: Paint)

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        // For example, 40.6 px of text with padding 8 gives 56.6, which truncates to 56. fm is
        // left untouched, so the line height stays that of the surrounding text.
        return (textPaint(paint).measureText(text ?: "", start, end) + padding * 2).toInt()
    }

    override fun draw(
        canvas: Canvas, text: CharSequence?, start: Int, end: Int,
        x: Float, top: Int, y: Int, bottom: Int, paint: Paint
    ) {
        val tagPaint = textPaint(paint)
        val fm = tagPaint.fontMetrics
        // The box is centered on the line's midpoint, (top + bottom) / 2, and not on the baseline
        // y.
        val centerY = (top + bottom) / 2f
        val halfHeight = (fm.descent - fm.ascent) / 2
        drawBackground(canvas, RectF(x, centerY - halfHeight, x + getSize(paint, text, start, end, null), centerY + halfHeight), paint)
        // Subtracting (ascent + descent) / 2 from the center puts the glyphs' vertical middle on
        // centerY; ascent is negative, so the baseline moves down.
        canvas.drawText(text ?: "", start, end, x + padding, centerY - (fm.ascent + fm.descent) / 2, tagPaint)
    }

    /**
     * A fresh copy each call, so the tag's size and color never reach the paint used for the rest
     * of the line.
     */
    private fun textPaint(paint: Paint): Paint {
        val tagPaint = Paint(paint)
        tagPaint.textSize = textSize.toFloat()
        tagPaint.color = textColor
        tagPaint.style = Paint.Style.FILL
        return tagPaint
    }
}
