// Stand-in for MPAndroidChart (a renderer): the chart Views. They hold the data, settings, marker
// and listener they are given and draw the data plainly: bars, a line, pie slices, in the data
// sets' colours and scaled to the largest value; no axes, labels or values.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.ChartData
import com.github.mikephil.charting.data.DataSet
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener

abstract class Chart<T : ChartData<*>>(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var data: T? = null
        set(value) { field = value; invalidate() }
    var description: Description? = Description()
    val legend = Legend()
    var marker: MarkerView? = null
    var extraTopOffset = 0f
    var extraBottomOffset = 0f
    var extraLeftOffset = 0f
    var extraRightOffset = 0f
    var noDataTextColor = Color.BLACK
        @JvmName("putNoDataTextColor") set
    var scrollDisabled = false
    var listener: OnChartValueSelectedListener? = null
    /** The value last highlighted by [highlightValue]; null when nothing is. */
    var highlighted: Highlight? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setNoDataTextColor(color: Int) { noDataTextColor = color }
    fun setOnChartValueSelectedListener(l: OnChartValueSelectedListener?) { listener = l }
    fun disableScroll() { scrollDisabled = true }
    fun animateXY(durationX: Int, durationY: Int) = invalidate()
    fun animateY(duration: Int, easing: Easing.EasingFunction? = null) = invalidate()

    /** Highlights the entry at [x] of data set [dataSetIndex] (none for a bad index or x) and tells the listener. */
    fun highlightValue(x: Float, dataSetIndex: Int) {
        val e = data?.dataSets?.getOrNull(dataSetIndex)?.let { entryFor(it, x) }
        val h = if (e == null) null else Highlight(x, dataSetIndex)
        highlighted = h
        if (e == null || h == null) listener?.onNothingSelected()
        else { marker?.refreshContent(e, h); listener?.onValueSelected(e, h) }
        invalidate()
    }

    protected open fun entryFor(set: DataSet<*>, x: Float): Entry? = set.entries.firstOrNull { it.x == x }

    override fun onDraw(canvas: Canvas) {
        data?.dataSets?.forEach { drawSet(canvas, it, paint) }
    }

    protected abstract fun drawSet(canvas: Canvas, set: DataSet<*>, paint: Paint)
}

abstract class BarLineChartBase<T : ChartData<*>>(context: Context, attrs: AttributeSet?) : Chart<T>(context, attrs) {
    val xAxis = XAxis()
    val axisLeft = YAxis()
    val axisRight = YAxis()
    var isScaleEnabled = true
        @JvmName("putScaleEnabled") set

    fun setScaleEnabled(enabled: Boolean) { isScaleEnabled = enabled }

    /** The width of one x unit: x runs from 0 to the largest x, each in the middle of its unit. */
    protected var unit = 0f
        private set

    /** The largest y (1 when none is above 0), drawn at the top; 0 is at the bottom. */
    private var top = 1f

    /** Finds the scale once a drawing, from all the data sets' entries. */
    override fun onDraw(canvas: Canvas) {
        val entries = data?.dataSets.orEmpty().flatMap { it.entries }
        unit = width / ((entries.maxOfOrNull { it.x } ?: 0f) + 1f)
        top = entries.maxOfOrNull { it.y }?.takeIf { it > 0f } ?: 1f
        super.onDraw(canvas)
    }

    protected fun xAt(x: Float) = (x + 0.5f) * unit

    protected fun yAt(y: Float) = height * (1 - y / top)
}

class BarChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : BarLineChartBase<BarData>(context, attrs) {
    override fun drawSet(canvas: Canvas, set: DataSet<*>, paint: Paint) {
        paint.color = set.color
        val half = (data?.barWidth ?: 0.85f) * unit / 2
        set.entries.forEach { canvas.drawRect(xAt(it.x) - half, yAt(it.y), xAt(it.x) + half, height.toFloat(), paint) }
    }
}

class LineChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : BarLineChartBase<LineData>(context, attrs) {
    override fun drawSet(canvas: Canvas, set: DataSet<*>, paint: Paint) {
        paint.color = set.color
        paint.strokeWidth = (set as LineDataSet).lineWidth * resources.displayMetrics.density
        set.entries.zipWithNext { a, b -> canvas.drawLine(xAt(a.x), yAt(a.y), xAt(b.x), yAt(b.y), paint) }
    }
}

class PieChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : Chart<PieData>(context, attrs) {
    var isDrawHoleEnabled = true
    var isRotationEnabled = true

    // A pie highlight's x is the slice index.
    override fun entryFor(set: DataSet<*>, x: Float): Entry? = set.entries.getOrNull(x.toInt())

    /** Slices clockwise from the top, each sized by its share of the total. */
    override fun drawSet(canvas: Canvas, set: DataSet<*>, paint: Paint) {
        val total = set.entries.sumOf { it.y.toDouble() }.toFloat().takeIf { it > 0f } ?: return
        val r = minOf(width, height) / 2f
        val oval = RectF(width / 2f - r, height / 2f - r, width / 2f + r, height / 2f + r)
        var start = -90f
        set.entries.forEachIndexed { i, e ->
            val sweep = 360f * e.y / total
            paint.color = set.colors[i % set.colors.size]
            canvas.drawArc(oval, start, sweep, true, paint)
            start += sweep
        }
    }
}
