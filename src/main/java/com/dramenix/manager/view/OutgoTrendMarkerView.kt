/*
 * A chart marker that shows a highlighted entry's y value as a formatted amount. The isChartPage
 * flag picks between two layouts. In one, a bare label floats above the point and is hidden for
 * zero or negative values. In the other, the label keeps its three images and sits partly over the
 * point.
 */
package com.dramenix.manager.view

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF
import com.dramenix.manager.R
import com.dramenix.manager.utils.DisplayUtils
import com.dramenix.manager.utils.DrameNixUtils

class OutgoTrendMarkerView(context: Context, private val isChartPage: Boolean = false) : MarkerView(context, R.layout.outgo_trend_mark_view) {

    override fun getOffset(): MPPointF { // 改变mark标签显示样式已经显示相对位置
        // x centers the marker on the point. On the chart page the marker's bottom sits 2 dp above
        // the point. Otherwise y is 10 dp minus the height, so with a 40 px marker and 10 dp at 30
        // px the marker rises only 10 px and overlaps the point.
        return MPPointF(-(width.toFloat() / 2), if (isChartPage) -height.toFloat() - DisplayUtils.dp2px(2f) else DisplayUtils.dp2px(10f).toFloat() - height)
    }

    override fun refreshContent(e: Entry, highlight: Highlight) {
        if (isChartPage) {
            findViewById<ImageView>(R.id.trend_iv).visibility = View.GONE
            findViewById<ImageView>(R.id.white_iv).visibility = View.GONE
            findViewById<ImageView>(R.id.orange_iv).visibility = View.GONE
        }
        findViewById<TextView>(R.id.day_tv).text = DrameNixUtils.formatAmount(e.y.toDouble())
        // Outside the chart page the marker always shows, even for zero or negative values.
        findViewById<ConstraintLayout>(R.id.root_view).visibility = if (e.y > 0 || !isChartPage) View.VISIBLE else View.GONE
        // The parent call comes last so the marker is measured and laid out with the new text.
        super.refreshContent(e, highlight)
    }

}
