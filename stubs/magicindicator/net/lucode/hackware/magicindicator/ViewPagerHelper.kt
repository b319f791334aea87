// Stand-in for MagicIndicator: keeps the indicator in step with a ViewPager.
package net.lucode.hackware.magicindicator

import androidx.viewpager.widget.ViewPager

object ViewPagerHelper {
    @JvmStatic
    fun bind(magicIndicator: MagicIndicator, viewPager: ViewPager) {
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(p: Int, offset: Float, px: Int) = magicIndicator.onPageScrolled(p, offset, px)
            override fun onPageSelected(p: Int) = magicIndicator.onPageSelected(p)
            override fun onPageScrollStateChanged(s: Int) = magicIndicator.onPageScrollStateChanged(s)
        })
        // Marks the current page at once; the library's bind only listens.
        magicIndicator.onPageSelected(viewPager.currentItem)
    }
}
