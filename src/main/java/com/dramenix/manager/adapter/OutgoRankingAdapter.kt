/*
 * Shows a ranked expense list. Each row has a rank number starting at 1, the name, the day, the
 * amount with a minus sign and an icon loaded by Coil. Row backgrounds are chosen by position so
 * the rows together look like one card with rounded corners.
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
import com.dramenix.manager.bean.OutgoRanking

/**
 * 支出排行榜适配器
 */
class OutgoRankingAdapter(data: MutableList<OutgoRanking>) :
    BaseQuickAdapter<OutgoRanking, BaseViewHolder>(R.layout.item_outgo_ranking, data) {
    override fun convert(holder: BaseViewHolder, item: OutgoRanking) {
        // The divider is removed below the last row, where the rounded bottom background closes
        // the card.
        holder.getView<View>(R.id.line_view).visibility =
            if (holder.adapterPosition == data.size-1) View.GONE else View.VISIBLE
        //构造排名数字
        holder.getView<TextView>(R.id.ranking_tv)
            .let {
                // The rank is the position plus one, so the order of data sets the numbers shown.
                it.text = "${holder.adapterPosition + 1}"
            }
        holder.getView<TextView>(R.id.name_tv).let {
            it.text = item.name
        }
        holder.getView<TextView>(R.id.day_tv).let {
            it.text = item.monthDay
        }
        holder.getView<TextView>(R.id.price_tv).let {
            // A minus sign is put before the amount, so 25.5 shows as "-25.5".
            it.text = "-" + item.amount
        }
        holder.getView<ImageView>(R.id.icon_iv).let {
            val imageUrl = item.icon
            Coil.imageLoader(it.context)
                .enqueue(ImageRequest.Builder(it.context).data(imageUrl).target(it).build())
        }
        //设置item的背景
        holder.getView<ConstraintLayout>(R.id.root_view).let {
            // Size is checked first because a single row is both first and last, so it gets all
            // four corners rounded. Otherwise the first row gets rounded top corners, the last
            // gets rounded bottom corners, and middle rows are plain white.
            if (data.size == 1) {
                it.setBackgroundResource(R.drawable.white_corner12)
            } else if (holder.adapterPosition == 0) {
                it.setBackgroundResource(R.drawable.white_top_corner12)
            } else if (holder.adapterPosition == data.size - 1) {
                it.setBackgroundResource(R.drawable.white_bottom_corner12)
            } else {
                it.setBackgroundResource(R.color.white)
            }
        }
    }
}
