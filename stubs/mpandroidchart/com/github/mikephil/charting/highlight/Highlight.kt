// Stand-in for MPAndroidChart (a renderer): a highlighted value (x, or slice index for a pie, and its data set).
package com.github.mikephil.charting.highlight

class Highlight(val x: Float, val dataSetIndex: Int)
