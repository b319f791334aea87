// Stand-in for MagicIndicator: a title TextView whose colour moves from normal to selected as it enters.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles

import android.content.Context
import android.view.Gravity
import androidx.core.graphics.ColorUtils
import android.widget.TextView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

open class ColorTransitionPagerTitleView(context: Context) : TextView(context), IPagerTitleView {
    var normalColor = 0
    var selectedColor = 0

    /**
     * Unlike the library's title view, the text is not set to one line with an end ellipsis.
     */
    init {
        gravity = Gravity.CENTER
        val p = (10 * resources.displayMetrics.density).toInt()
        setPadding(p, 0, p, 0)
    }

    override fun onSelected(index: Int, totalCount: Int) {}
    override fun onDeselected(index: Int, totalCount: Int) {}

    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) =
        setTextColor(ColorUtils.blendARGB(selectedColor, normalColor, leavePercent))

    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) =
        setTextColor(ColorUtils.blendARGB(normalColor, selectedColor, enterPercent))
}
