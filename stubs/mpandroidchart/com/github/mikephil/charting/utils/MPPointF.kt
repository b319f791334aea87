// Stand-in for MPAndroidChart (a renderer): a float point (a marker's offset).
package com.github.mikephil.charting.utils

class MPPointF(var x: Float, var y: Float)
