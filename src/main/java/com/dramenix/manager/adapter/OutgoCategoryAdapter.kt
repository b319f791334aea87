/*
 * Binds spending categories to rows that show a colored icon, the name, the category's share as a
 * percentage and the formatted amount.
 */
package com.dramenix.manager.adapter

import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dramenix.manager.R
import com.dramenix.manager.bean.OutgoCategory
import com.dramenix.manager.utils.DrameNixUtils
import com.dramenix.manager.view.OutgoCategoryDrawable

import java.math.BigDecimal
import java.math.RoundingMode

class OutgoCategoryAdapter(data: MutableList<OutgoCategory>) :
    BaseQuickAdapter<OutgoCategory, BaseViewHolder>(R.layout.item_outgo_category, data) {
    override fun convert(holder: BaseViewHolder, item: OutgoCategory) {
        holder.getView<ImageView>(R.id.icon_iv).let {
            //按位置循环取颜色
            val colors = DrameNixUtils.OUTGO_CATEGORY_COLORS
            // Colors repeat by position: with 5 colors, position 7 gets colors[2].
            val color = colors[holder.adapterPosition % colors.size]
            it.setImageDrawable(OutgoCategoryDrawable(color))
        }
        holder.getView<TextView>(R.id.name_tv).text = item.name
        // rate is a fraction that is scaled to a percent and rounded half-up to one decimal; for
        // example, 0.1235 becomes 12.35 and then shows as "12.4%".
        holder.getView<TextView>(R.id.rate_tv).text =
            item.rate.multiply(BigDecimal(100))
                .setScale(1, RoundingMode.HALF_UP)
                .toString() + "%"
        // outAmt is converted to Double before DrameNixUtils.formatAmount formats it.
        holder.getView<TextView>(R.id.price_tv).text =
            DrameNixUtils.formatAmount(item.outAmt.toDouble())
    }
}
