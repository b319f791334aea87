// Stand-in for MagicIndicator: a line under the current title that follows the pager's scroll.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import android.widget.TextView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator

class LinePagerIndicator(context: Context) : View(context), IPagerIndicator {
    var mode = MODE_MATCH_EDGE
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var titles = emptyList<View>()
    private var position = 0
    private var offset = 0f

    /**
     * Keeps only the first colour, or 0 when none is given, unlike the library, which keeps all
     * the colours and blends between them as pages scroll.
     */
    fun setColors(vararg colors: Int) { paint.color = colors.firstOrNull() ?: 0; invalidate() }

    private fun edges(v: View): Pair<Float, Float> {
        if (mode != MODE_WRAP_CONTENT || v !is TextView) return v.left.toFloat() to v.right.toFloat()
        val c = (v.left + v.right) / 2f
        val w = v.paint.measureText(v.text.toString()) * v.scaleX / 2
        return c - w to c + w
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, titles: List<View>) {
        this.position = position
        offset = positionOffset
        this.titles = titles
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val (l0, r0) = edges(titles.getOrNull(position) ?: return)
        val (l1, r1) = titles.getOrNull(position + 1)?.let { edges(it) } ?: (l0 to r0)
        val h = 3 * resources.displayMetrics.density
        canvas.drawRect(l0 + (l1 - l0) * offset, height - h, r0 + (r1 - r0) * offset, height.toFloat(), paint)
    }

    companion object {
        const val MODE_MATCH_EDGE = 0
        const val MODE_WRAP_CONTENT = 1
    }
}
