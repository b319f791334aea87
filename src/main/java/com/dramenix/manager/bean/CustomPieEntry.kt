/*
 * MPAndroidChart PieEntry subclass adding a mutable isShow flag, false by default.
 */
package com.dramenix.manager.bean

import com.github.mikephil.charting.data.PieEntry

class CustomPieEntry(
    value: Float,
    label: String,
    var isShow: Boolean = false
) : PieEntry(value, label)
