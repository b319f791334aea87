// Stand-in for MPAndroidChart (a renderer): entries, data sets and chart data. They keep what they
// are given (entries, label, settings) so it stays readable.
package com.github.mikephil.charting.data

import android.graphics.Color
import com.github.mikephil.charting.formatter.ValueFormatter

open class Entry(var x: Float, var y: Float) {
    var data: Any? = null
}

class BarEntry(x: Float, y: Float) : Entry(x, y)

open class PieEntry(value: Float, val label: String? = null) : Entry(0f, value) {
    val value get() = y
}

abstract class DataSet<T : Entry>(val entries: List<T>, val label: String?) {
    var colors: List<Int> = listOf(Color.rgb(140, 234, 255))
        @JvmName("putColors") set
    var color: Int
        get() = colors[0]
        set(value) { colors = listOf(value) }
    var highLightColor = Color.rgb(255, 187, 115)
    var isDrawValuesEnabled = true
    var valueFormatter: ValueFormatter? = null
    var valueTextSize = 17f
    var valueTextColor = Color.BLACK
    val entryCount get() = entries.size

    fun setColors(colors: List<Int>) { this.colors = colors }
    fun setDrawValues(enabled: Boolean) { isDrawValuesEnabled = enabled }
    fun getEntryForIndex(index: Int): T = entries[index]
}

class LineDataSet(entries: List<Entry>, label: String?) : DataSet<Entry>(entries, label) {
    enum class Mode { LINEAR, HORIZONTAL_BEZIER }
    var mode = Mode.LINEAR
    var lineWidth = 1f
    var highlightLineWidth = 0.5f
    var isDrawCirclesEnabled = true
    var isDashedHighlightLineEnabled = false

    fun setDrawCircles(enabled: Boolean) { isDrawCirclesEnabled = enabled }
    /**
     * The line and space lengths and the phase are ignored here, and only the flag is set, while
     * the library builds a dash effect from them.
     */
    fun enableDashedHighlightLine(lineLength: Float, spaceLength: Float, phase: Float) { isDashedHighlightLineEnabled = true }
}

class BarDataSet(entries: List<BarEntry>, label: String?) : DataSet<BarEntry>(entries, label)

class PieDataSet(entries: List<PieEntry>, label: String?) : DataSet<PieEntry>(entries, label) {
    enum class ValuePosition { INSIDE_SLICE, OUTSIDE_SLICE }
    var sliceSpace = 0f
    var selectionShift = 18f
    var valueLinePart1OffsetPercentage = 75f
    var valueLinePart1Length = 0.3f
    var valueLinePart2Length = 0.4f
    var valueLineColor = Color.BLACK
    var isUsingSliceColorAsValueLineColor = false
    var xValuePosition = ValuePosition.INSIDE_SLICE
    var yValuePosition = ValuePosition.INSIDE_SLICE
}

/**
 * This class only keeps the sets, while the library's ChartData also works out value bounds and
 * entry counts from them.
 */
abstract class ChartData<T : DataSet<*>>(vararg sets: T) {
    val dataSets: List<T> = sets.toList()
}

class LineData(vararg sets: LineDataSet) : ChartData<LineDataSet>(*sets)

class BarData(vararg sets: BarDataSet) : ChartData<BarDataSet>(*sets) {
    var barWidth = 0.85f
}

class PieData(vararg sets: PieDataSet) : ChartData<PieDataSet>(*sets)
