/*
 * Renders the outgo ranking list for one year and month, one OutgoRanking per row, showing rank,
 * date, negated amount and a Coil-loaded icon. The year and month are used only to open
 * OutgoRankingActivity from the more link.
 */
package com.dramenix.manager.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import coil.Coil
import coil.request.ImageRequest

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dramenix.manager.R
import com.dramenix.manager.activity.OutgoRankingActivity
import com.dramenix.manager.bean.OutgoRanking

class BillAnalyzeAdapter(data: List<OutgoRanking>, private val year: Int, private val month: Int, private val showMore: Boolean = false)
    : BaseQuickAdapter<OutgoRanking, BaseViewHolder>(R.layout.item_outgo_ranking, data.toMutableList()) {

    override fun convert(holder: BaseViewHolder, item: OutgoRanking) {
        // The more_layout block is visible on the row at position 0 only; every other row hides
        // it.
        holder.getView<ConstraintLayout>(R.id.more_layout).visibility = if (holder.adapterPosition == 0)
            View.VISIBLE else View.GONE
        holder.getView<View>(R.id.line_view).visibility = if (holder.adapterPosition == data.size - 1) View.GONE else View.VISIBLE
        // Rank is the zero-based position plus one, so position 0 displays "1".
        holder.getView<TextView>(R.id.ranking_tv).text = "${holder.adapterPosition + 1}"
        holder.getView<TextView>(R.id.name_tv).text = item.name
        holder.getView<TextView>(R.id.date_tv).text = item.monthDay
        // The amount is prefixed with a minus sign as text; an amount rendered as 30 shows "-30".
        holder.getView<TextView>(R.id.amount_tv).text = "-${item.amount}"
        val iconIV = holder.getView<ImageView>(R.id.icon_iv)
        Coil.imageLoader(iconIV.context)
                .enqueue(ImageRequest.Builder(iconIV.context).data(item.icon).target(iconIV).build())
        holder.getView<TextView>(R.id.more_tv).setOnClickListener {
            OutgoRankingActivity.startActivity(context, year, month)
        }
        // The more link stays hidden unless showMore was passed as true, since it defaults to
        // false.
        holder.getView<TextView>(R.id.more_tv).visibility = if (showMore)
            View.VISIBLE else View.GONE
    }
}
