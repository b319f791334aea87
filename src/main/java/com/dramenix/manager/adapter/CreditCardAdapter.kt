/*
 * Shows credit cards as a grouped list in the shared asset row layout, with the description and
 * trailing arrow hidden. Background drawables are chosen by position so that the rows together
 * look like one rounded card. The last row leaves out its divider.
 */
package com.dramenix.manager.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone

import coil.load

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dramenix.manager.R
import com.dramenix.manager.bean.CreditCard

class CreditCardAdapter(data: MutableList<CreditCard>) :
    BaseQuickAdapter<CreditCard, BaseViewHolder>(R.layout.item_add_asset, data) {
    override fun convert(holder: BaseViewHolder, item: CreditCard) {
        holder.getView<ImageView>(R.id.icon_iv).load(item.icon)
        holder.getView<TextView>(R.id.name_tv).text = item.name
        holder.getView<TextView>(R.id.desc_tv).isGone = true
        holder.getView<ImageView>(R.id.right_iv).isGone = true
        holder.getView<View>(R.id.line_view).isGone = holder.adapterPosition == data.size - 1

        //处理背景样式
        val rootView = holder.getView<ConstraintLayout>(R.id.root_view)
        // A lone row gets all four corners rounded. Otherwise the first row gets the top corners,
        // the last row gets the bottom corners and middle rows get a plain white fill. For
        // example, with three cards, positions 0, 1 and 2 get top, white and bottom.
        if (data.size == 1) {
            rootView.setBackgroundResource(R.drawable.white_corner12)
        } else {
            if (holder.adapterPosition == 0) {
                rootView.setBackgroundResource(R.drawable.white_top_corner12)
            } else if (holder.adapterPosition == data.size - 1) {
                rootView.setBackgroundResource(R.drawable.white_bottom_corner12)
            } else {
                rootView.setBackgroundResource(R.color.white)
            }
        }


    }
}
