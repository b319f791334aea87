// Stand-in for MPAndroidChart (a renderer): axes, legend, description and the marker view; they
// only hold the settings they are given.
package com.github.mikephil.charting.components

import android.content.Context
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF

abstract class ComponentBase {
    var isEnabled = true
}

class Legend : ComponentBase()

class Description : ComponentBase()

abstract class AxisBase : ComponentBase() {
    var valueFormatter: ValueFormatter? = null
    var axisLineColor = 0
    var axisLineWidth = 1f
    var axisMinimum = Float.NaN
    var axisMaximum = Float.NaN
    var isDrawGridLinesEnabled = true
    var labelCount = 6
    var isForceLabelsEnabled = false

    fun setDrawGridLines(enabled: Boolean) { isDrawGridLinesEnabled = enabled }
    fun setLabelCount(count: Int, force: Boolean) { labelCount = count; isForceLabelsEnabled = force }
}

class XAxis : AxisBase() {
    enum class XAxisPosition { TOP, BOTTOM }
    var position = XAxisPosition.TOP
}

class YAxis : AxisBase()

/** A marker showing the given layout, inflated into itself. */
open class MarkerView(context: Context, layoutResource: Int) : RelativeLayout(context) {
    init { LayoutInflater.from(context).inflate(layoutResource, this) }

    open fun getOffset(): MPPointF = MPPointF(0f, 0f)

    /** Called with the highlighted entry; lays the marker out at its content size. */
    open fun refreshContent(e: Entry, highlight: Highlight) {
        val spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        measure(spec, spec)
        layout(0, 0, measuredWidth, measuredHeight)
    }
}
