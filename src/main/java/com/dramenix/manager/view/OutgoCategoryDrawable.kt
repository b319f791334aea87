/*
 * A small filled rounded square in one fixed color, sized 8 dp by 8 dp with 2 dp corner radii. The
 * color is set once in the init block, and every draw paints the same shape.
 */
package com.dramenix.manager.view

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import com.dramenix.manager.utils.DisplayUtils

class OutgoCategoryDrawable(private val color: Int) : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * The rectangle is fixed at construction from the intrinsic size and starts at the origin, so
     * draw does not follow setBounds.
     */
    private val rectF = RectF(0f, 0f, intrinsicWidth.toFloat(), intrinsicHeight.toFloat())

    init {
        paint.style = Paint.Style.FILL
        paint.color = color
    }

    override fun draw(canvas: Canvas) {
        // The dp2px results are Int and are converted back to Float, so the corner radius is a
        // whole pixel count.
        canvas.drawRoundRect(rectF, DisplayUtils.dp2px(2f).toFloat(), DisplayUtils.dp2px(2f).toFloat(), paint)
    }

    override fun setAlpha(alpha: Int) {

    }

    override fun setColorFilter(colorFilter: ColorFilter?) {

    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    override fun getIntrinsicWidth(): Int {
        return DisplayUtils.dp2px(8f)
    }

    override fun getIntrinsicHeight(): Int {
        return DisplayUtils.dp2px(8f)
    }

}
