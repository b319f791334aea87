/*
 * Shows the currencies of one group as plain rows in the shared asset layout, labelled with name
 * and code. The description and arrow are hidden, and the row at the last position drops its
 * divider.
 */
package com.dramenix.manager.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.isGone

import coil.load

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dramenix.manager.R
import com.dramenix.manager.bean.MoneyRate

class MoneyAdapter(data: MutableList<MoneyRate>) :
    BaseQuickAdapter<MoneyRate, BaseViewHolder>(R.layout.item_add_asset, data) {
    override fun convert(holder: BaseViewHolder, item: MoneyRate) {
        holder.getView<ImageView>(R.id.icon_iv).load(item.icon)
        holder.getView<TextView>(R.id.name_tv).text = "${item.name} ${item.code}"
        holder.getView<TextView>(R.id.desc_tv).isGone = true
        holder.getView<ImageView>(R.id.right_iv).isGone = true
        holder.getView<View>(R.id.line_view).isGone = holder.adapterPosition == data.size - 1
    }
}
