// Stand-in for MPAndroidChart (a renderer): the value/label formatter that callers subclass.
package com.github.mikephil.charting.formatter

import com.github.mikephil.charting.data.PieEntry

abstract class ValueFormatter {
    open fun getFormattedValue(value: Float): String = value.toString()
    open fun getPieLabel(value: Float, pieEntry: PieEntry): String = getFormattedValue(value)
}
