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

    /** With wrap_content it is as wide as its row of titles (the navigator's first child). */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val row = navigator?.getChildAt(0)
        if (layoutParams?.width != LayoutParams.WRAP_CONTENT || row == null) return super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        row.measure(MeasureSpec.UNSPECIFIED, heightMeasureSpec)
        super.onMeasure(MeasureSpec.makeMeasureSpec(resolveSize(row.measuredWidth, widthMeasureSpec), MeasureSpec.EXACTLY), heightMeasureSpec)
    }

    fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        navigator?.onPageScrolled(position, positionOffset)
    }

    fun onPageSelected(position: Int) { navigator?.onPageSelected(position) }

    fun onPageScrollStateChanged(state: Int) { navigator?.onPageScrollStateChanged(state) }
}
