/*
 * Reports the screen's width and height in pixels from the system display metrics, with no context
 * needed.
 */
package com.dramenix.manager.utils

import android.content.res.Resources

object ScreenUtils {
    fun getScreenWidth(): Int {
        return Resources.getSystem().displayMetrics.widthPixels
    }

    fun getScreenHeight(): Int {
        return Resources.getSystem().displayMetrics.heightPixels
    }
}
