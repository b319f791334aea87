// Stand-in for MPAndroidChart (a renderer): easing names for chart animations (not animated here).
package com.github.mikephil.charting.animation

object Easing {
    interface EasingFunction

    @JvmField
    val EaseInBack = object : EasingFunction {}
}
