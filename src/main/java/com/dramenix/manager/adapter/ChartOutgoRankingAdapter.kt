/*
 * Renders a ranked list of spending entries. The first row also carries a header with the given
 * title, and the last row drops its divider. Each row shows its 1-based rank, a signed amount and
 * its share as a percentage. It also draws a bar whose width is scaled against maxRate, so the
 * entry with that rate fills the available width.
 */
package com.dramenix.manager.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible

import coil.load

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dramenix.manager.R
import com.dramenix.manager.bean.OutgoRanking
import com.dramenix.manager.utils.DisplayUtils
import com.dramenix.manager.utils.ScreenUtils

import java.math.BigDecimal
import java.math.RoundingMode

class ChartOutgoRankingAdapter(
    data: MutableList<OutgoRanking>,
    private val title: String,
    private val maxRate: BigDecimal?,
) : BaseQuickAdapter<OutgoRanking, BaseViewHolder>(R.layout.item_chart_outgo_ranking, data) {
    override fun convert(holder: BaseViewHolder, item: OutgoRanking) {
        holder.getView<ConstraintLayout>(R.id.more_layout).isVisible = holder.adapterPosition == 0
        holder.getView<TextView>(R.id.ranking).text = title
        holder.getView<View>(R.id.line_view).isGone = holder.adapterPosition == data.size - 1
        holder.getView<TextView>(R.id.ranking_tv).text = (holder.adapterPosition + 1).toString()
        holder.getView<TextView>(R.id.name_tv).text = item.name
        // Type 1 gets a "+" prefix and every other type gets "-".
        holder.getView<TextView>(R.id.amount_tv).text =
            "${if (item.type == 1) "+" else "-"}${item.amount}"

        holder.getView<ImageView>(R.id.icon_iv).load(item.icon)
        // Rate is a fraction: 0.125 becomes 12.500, scaled half-up to 12.5, shown as "12.5%".
        holder.getView<TextView>(R.id.rate_tv).text = "${item.rate?.times(BigDecimal(100))?.setScale(1, RoundingMode.HALF_UP)}%"

        // The full bar width is the screen width minus a fixed 138dp.
        val maxWidth = ScreenUtils.getScreenWidth() - DisplayUtils.dp2px(138f)
        // item.rate must be non-null here, and the ratio is rounded to two decimals. For example,
        // rate 0.3 against maxRate 0.6 gives 0.50, so with a maxWidth of 900px the bar is 450px
        // wide.
        val widthRatio = item.rate!!.divide(maxRate,2, RoundingMode.HALF_UP)
        val target = widthRatio.multiply(BigDecimal(maxWidth)).toInt()
        // Bars narrower than 10dp are widened to 10dp so that very small shares still show a bar.
        holder.getView<ImageView>(R.id.progress_view).layoutParams.width =
            if (target < DisplayUtils.dp2px(10f)) DisplayUtils.dp2px(10f) else target
    }
}
