package com.dramenix.manager.view

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable

/**
 * A ring in bgColor with an arc in progressColor from the top, clockwise, covering rate (0..1)
 * of it. It has no intrinsic size and fills the bounds it is given.
 */
class CircleDrawable(bgColor: Int, progressColor: Int) : Drawable() {

    private val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rectF = RectF()
    private var rate = 0f

    init {
        bgPaint.style = Paint.Style.STROKE
        bgPaint.color = bgColor
        progressPaint.style = Paint.Style.STROKE
        progressPaint.strokeCap = Paint.Cap.ROUND
        progressPaint.color = progressColor
    }

    fun setRate(rate: Float) {
        this.rate = rate.coerceIn(0f, 1f)
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        val size = minOf(bounds.width(), bounds.height()).toFloat()
        // The stroke is a tenth of the ring's size; the rect is inset by half of it.
        val stroke = size / 10
        bgPaint.strokeWidth = stroke
        progressPaint.strokeWidth = stroke
        rectF.set(
            bounds.exactCenterX() - size / 2 + stroke / 2, bounds.exactCenterY() - size / 2 + stroke / 2,
            bounds.exactCenterX() + size / 2 - stroke / 2, bounds.exactCenterY() + size / 2 - stroke / 2
        )
        canvas.drawArc(rectF, 0f, 360f, false, bgPaint)
        if (rate > 0) {
            canvas.drawArc(rectF, -90f, 360f * rate, false, progressPaint)
        }
    }

    override fun setAlpha(alpha: Int) {

    }

    override fun setColorFilter(colorFilter: ColorFilter?) {

    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

}
