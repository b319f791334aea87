// Stand-in for MagicIndicator: the container that hosts a navigator and forwards pager events to it.
package net.lucode.hackware.magicindicator

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

class MagicIndicator(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    @set:JvmName("assignNavigator")
    var navigator: CommonNavigator? = null
        set(v) {
            field = v
            removeAllViews()
            v?.let { addView(it, -1, -1); it.build() }
        }

    fun setNavigator(v: CommonNavigator?) { navigator = v }

    fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        navigator?.onPageScrolled(position, positionOffset)
    }

    fun onPageSelected(position: Int) { navigator?.onPageSelected(position) }

    fun onPageScrollStateChanged(state: Int) { navigator?.onPageScrollStateChanged(state) }
}
