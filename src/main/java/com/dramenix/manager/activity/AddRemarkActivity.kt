/*
 * Shows bill categories on two swipeable pages under a tab strip that follows the ViewPager. The
 * pager adapter reads a shared list that starts empty. When BillCategoryViewModel delivers the
 * categories, the observer adds one InOrOutFragment built from the in lists and one from the out
 * lists, then refreshes the adapter. The tab strip is built from titleList on its own, so its
 * titles line up with pages only through the order in which the fragments are added.
 */
package com.dramenix.manager.activity

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.dramenix.manager.R
import com.dramenix.manager.base.BaseActivity
import com.dramenix.manager.base.BaseFragment
import com.dramenix.manager.fragment.InOrOutFragment
import com.dramenix.manager.utils.BarUtils
import com.dramenix.manager.utils.DisplayUtils
import com.dramenix.manager.viewmodel.BillCategoryViewModel
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class AddRemarkActivity : BaseActivity() {
    /**
     * Index 0 labels the page built from the in lists and index 1 the page from the out lists,
     * matching the order the observer adds them.
     */
    private val titleList = listOf("收入", "支出")

    private val billCategoryViewModel: BillCategoryViewModel by viewModels()
    /**
     * Reads the list passed in each time it is asked, so pages added to that list later show up
     * after notifyDataSetChanged.
     */
    private inner class ViewPagerAdapter(manager: FragmentManager, val list: List<BaseFragment>) :
        FragmentPagerAdapter(manager) {
        override fun getCount(): Int {
            return list.size
        }

        override fun getItem(position: Int): Fragment {
            return list[position]
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_remark)
        // The top padding equals the status bar height so the header sits below it; the bottom
        // padding is 10dp.
        findViewById<ConstraintLayout>(R.id.top_layout).setPadding(0,BarUtils.getStatusBarHeight(),0,DisplayUtils.dp2px(10f))
        val viewPager = findViewById<ViewPager>(R.id.view_pager)
        val list = ArrayList<BaseFragment>()
        viewPager.adapter = ViewPagerAdapter(supportFragmentManager,list)
        // The two pages are made once the categories have loaded.
        billCategoryViewModel.billCategoryResult.observe(this) {
            // With null data no pages are added and the pager stays empty.
            it.data?.run {
                list.add(InOrOutFragment.getInstance(inList, inMoreList, this))
                list.add(InOrOutFragment.getInstance(outList, outMoreList, this, false))
                viewPager.adapter!!.notifyDataSetChanged()
            }
        }
        // Requested only after the observer is attached, so the result reaches it.
        billCategoryViewModel.getBillCategory()
        val commonNavigator = CommonNavigator(this)
        commonNavigator.adapter = object: CommonNavigatorAdapter(){
            override fun getCount(): Int {
                return titleList.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val titleView = object : ColorTransitionPagerTitleView(context){
                    // Scale of a title that has fully left; the selected title is drawn at 1.0.
                    private val minScale : Float = 0.86F

                    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
                        super.onLeave(index, totalCount, leavePercent, leftToRight)
                        // Shrinks linearly while leaving: at leavePercent 0.5 the scale is 1 +
                        // (0.86 - 1) * 0.5 = 0.93, and at 1.0 it reaches 0.86.
                        scaleX = 1.0F + (minScale - 1.0F) * leavePercent
                        scaleY = 1.0F + (minScale - 1.0F) * leavePercent
                    }

                    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
                        super.onEnter(index, totalCount, enterPercent, leftToRight)
                        // Mirrors onLeave: at enterPercent 0.5 the scale is 0.86 + 0.14 * 0.5 =
                        // 0.93, and at 1.0 it is full size.
                        scaleX = minScale + (1.0F - minScale) * enterPercent
                        scaleY = minScale + (1.0F - minScale) * enterPercent
                    }

                    // Normal and selected colours are both white, so the selected tab stands out
                    // only through this bold typeface and the scaling.
                    override fun onSelected(index: Int, totalCount: Int) {
                        typeface = Typeface.DEFAULT_BOLD
                    }

                    override fun onDeselected(index: Int, totalCount: Int) {
                        typeface = Typeface.DEFAULT
                    }
                }
                titleView.normalColor = Color.WHITE
                titleView.selectedColor = Color.WHITE
                titleView.text = titleList[index]
                titleView.textSize = 15F
                // A tab tap moves the pager; the bound indicator then follows the page change.
                titleView.setOnClickListener {
                    findViewById<ViewPager>(R.id.view_pager).currentItem = index
                }
                return titleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // The indicator line matches the width of the title text, not the whole tab.
                indicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT
                indicator.setColors(Color.WHITE)
                return indicator
            }
        }
        findViewById<MagicIndicator>(R.id.indicator).navigator = commonNavigator
        // Passes the pager's scroll and selection events to the indicator, which drives the
        // onEnter, onLeave and onSelected calls above.
        ViewPagerHelper.bind(findViewById<MagicIndicator>(R.id.indicator),findViewById<ViewPager>(R.id.view_pager))
    }
}
