/*
 * Converts dp to pixels, rounded to the nearest pixel: 18dp at density 2.5 gives 45.
 */
package com.dramenix.manager.utils

import android.content.res.Resources

object DisplayUtils {
    fun dp2px(dp: Float): Int {
        return (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
    }
}
