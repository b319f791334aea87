package com.dramenix.manager.view

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import com.dramenix.manager.utils.DisplayUtils

/**
 * A blinking input cursor: shown and hidden every 500 ms while it is being drawn.
 * removeCallback stops the blinking.
 */
class CursorDrawable : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val handler = Handler(Looper.getMainLooper())
    private var isShow = true
    private val blinkRunnable = Runnable {
        isShow = !isShow
        invalidateSelf()
    }

    init {
        paint.style = Paint.Style.FILL
        paint.color = Color.parseColor("#FE9B06")
    }

    override fun draw(canvas: Canvas) {
        if (isShow) {
            canvas.drawRect(bounds, paint)
        }
        // Each draw schedules the next toggle, so blinking stops once it is no longer drawn.
        handler.removeCallbacks(blinkRunnable)
        handler.postDelayed(blinkRunnable, 500)
    }

    fun removeCallback() {
        handler.removeCallbacks(blinkRunnable)
    }

    override fun setAlpha(alpha: Int) {

    }

    override fun setColorFilter(colorFilter: ColorFilter?) {

    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    override fun getIntrinsicWidth(): Int {
        return DisplayUtils.dp2px(2f)
    }

    override fun getIntrinsicHeight(): Int {
        return DisplayUtils.dp2px(24f)
    }

}
