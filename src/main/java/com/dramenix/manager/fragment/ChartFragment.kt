/*
 * Shows week, month and year chart pages in a ViewPager with a tab strip above it. onViewCreated
 * builds the three ChartSubFragment pages, a pager adapter over them and a CommonNavigator whose
 * tabs come from titleList. Index i in titleList and in the fragment list must describe the same
 * period. A tab click sets the pager to that tab's index, and ViewPagerHelper keeps the strip's
 * selection in step with swipes.
 */
package com.dramenix.manager.fragment

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.dramenix.manager.R
import com.dramenix.manager.base.BaseFragment
import com.dramenix.manager.utils.BarUtils
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

/**
 * 图表页：周、月、年三个子页
 */
class ChartFragment : BaseFragment() {

    /**
     * Tab labels in page order; their count sets the number of tabs, so the list must stay as long
     * as the fragment list.
     */
    private val titleList = listOf("周", "月", "年")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_chart, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The top padding keeps the tabs below the status bar, since content may be laid out under
        // it.
        view.setPadding(0, BarUtils.getStatusBarHeight(), 0, 0)
        // dateType: 3 = week, 2 = month, 1 = year, in the order of the titles.
        val fragments = listOf(ChartSubFragment.getInstance(3), ChartSubFragment.getInstance(2), ChartSubFragment.getInstance(1))
        val viewPager = view.findViewById<ViewPager>(R.id.view_pager)
        // childFragmentManager ties the pages to this fragment; FragmentPagerAdapter calls getItem
        // only for positions it does not already hold, so a page it kept may be reused instead of
        // the new instance.
        viewPager.adapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getCount(): Int {
                return fragments.size
            }

            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }
        }

        val commonNavigator = CommonNavigator(context)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titleList.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                // Selection changes only the typeface here; the color changes between normalColor
                // and selectedColor come from the library view while the pager scrolls.
                val titleView = object : ColorTransitionPagerTitleView(context) {
                    override fun onSelected(index: Int, totalCount: Int) {
                        typeface = Typeface.DEFAULT_BOLD
                    }

                    override fun onDeselected(index: Int, totalCount: Int) {
                        typeface = Typeface.DEFAULT
                    }
                }
                with(titleView) {
                    normalColor = ContextCompat.getColor(context, R.color.nine)
                    selectedColor = ContextCompat.getColor(context, R.color.three)
                    text = titleList[index]
                    textSize = 16f
                    // A tab click only moves the pager; the strip then follows through the binding
                    // made at the end.
                    setOnClickListener {
                        viewPager.currentItem = index
                    }
                }
                return titleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // The line under the selected tab is as wide as that tab's text.
                indicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT
                indicator.setColors(ContextCompat.getColor(context, R.color.orange))
                return indicator
            }
        }
        val indicator = view.findViewById<MagicIndicator>(R.id.magic_indicator)
        indicator.setNavigator(commonNavigator)
        // Bound last, once both adapters are set, so the strip follows page scrolls and selection
        // changes.
        ViewPagerHelper.bind(indicator, viewPager)
    }
}
