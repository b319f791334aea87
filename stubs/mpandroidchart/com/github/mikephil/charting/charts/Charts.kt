// Stand-in for MPAndroidChart (a renderer): the chart Views. They hold the data, settings, marker
// and listener they are given and draw only a plain filled shape in the first data set's colour.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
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
        paint.color = data?.dataSets?.firstOrNull()?.color ?: return
        drawShape(canvas, paint)
    }

    protected open fun drawShape(canvas: Canvas, paint: Paint) =
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
}

abstract class BarLineChartBase<T : ChartData<*>>(context: Context, attrs: AttributeSet?) : Chart<T>(context, attrs) {
    val xAxis = XAxis()
    val axisLeft = YAxis()
    val axisRight = YAxis()
    var isScaleEnabled = true
        @JvmName("putScaleEnabled") set

    fun setScaleEnabled(enabled: Boolean) { isScaleEnabled = enabled }
}

class BarChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : BarLineChartBase<BarData>(context, attrs)

class LineChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : BarLineChartBase<LineData>(context, attrs)

class PieChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : Chart<PieData>(context, attrs) {
    var isDrawHoleEnabled = true
    var isRotationEnabled = true

    // A pie highlight's x is the slice index.
    override fun entryFor(set: DataSet<*>, x: Float): Entry? = set.entries.getOrNull(x.toInt())

    override fun drawShape(canvas: Canvas, paint: Paint) =
        canvas.drawCircle(width / 2f, height / 2f, minOf(width, height) / 2f, paint)
}
