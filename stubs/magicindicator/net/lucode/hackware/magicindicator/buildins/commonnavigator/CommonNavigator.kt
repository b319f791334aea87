// Stand-in for MagicIndicator: a row of the adapter's title views with its indicator drawn over it.
package net.lucode.hackware.magicindicator.buildins.commonnavigator

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

class CommonNavigator(context: Context?) : FrameLayout(context!!) {
    var adapter: CommonNavigatorAdapter? = null
    private val titles = mutableListOf<IPagerTitleView>()
    private var indicator: IPagerIndicator? = null
    private var state = 0
    private var current = 0

    internal fun build() {
        removeAllViews()
        titles.clear()
        val row = LinearLayout(context)
        addView(row, -1, -1)
        val a = adapter ?: return
        for (i in 0 until a.getCount()) {
            val t = a.getTitleView(context, i)
            titles += t
            // Titles sit in a plain LinearLayout at their own widths without scrolling, unlike the
            // library's navigator, which holds them in a horizontal scroll view.
            row.addView(t as View, LinearLayout.LayoutParams(-2, -1))
        }
        indicator = a.getIndicator(context)?.also { addView(it as View, -1, -1) }
        onPageSelected(current)
    }

    internal fun onPageScrolled(position: Int, offset: Float) {
        titles.forEachIndexed { i, t ->
            when (i) {
                position -> t.onLeave(i, titles.size, offset, true)
                position + 1 -> t.onEnter(i, titles.size, offset, true)
                else -> t.onLeave(i, titles.size, 1f, true)
            }
        }
        indicator?.onPageScrolled(position, offset, titles.map { it as View })
    }

    internal fun onPageSelected(position: Int) {
        current = position
        titles.forEachIndexed { i, t ->
            if (i == position) t.onSelected(i, titles.size) else t.onDeselected(i, titles.size)
        }
        if (state == 0) onPageScrolled(position, 0f)
    }

    internal fun onPageScrollStateChanged(s: Int) { state = s }
}
