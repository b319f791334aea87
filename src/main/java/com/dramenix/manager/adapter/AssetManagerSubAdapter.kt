/*
 * Binds each Asset to a row of item_sub_asset_manager. The icon is loaded asynchronously by Coil,
 * the name and balance are shown as text, and the divider is hidden on the final row.
 */
package com.dramenix.manager.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import coil.Coil
import coil.request.ImageRequest

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dramenix.manager.R
import com.dramenix.manager.bean.Asset

class AssetManagerSubAdapter(data: List<Asset>)
    : BaseQuickAdapter<Asset, BaseViewHolder>(R.layout.item_sub_asset_manager, data.toMutableList()) {

    override fun convert(holder: BaseViewHolder, item: Asset) {
        val iconIV = holder.getView<ImageView>(R.id.icon_iv)
        Coil.imageLoader(iconIV.context)
                .enqueue(ImageRequest.Builder(iconIV.context).data(item.icon).target(iconIV).build())
        holder.getView<TextView>(R.id.name_tv).text = item.name
        holder.getView<TextView>(R.id.amount_tv).text = "${item.balance}"
        // The bound position is compared with data.size - 1, so only the last row loses its
        // divider; with three assets, position 2 gets GONE.
        holder.getView<View>(R.id.line_view).visibility = if (holder.adapterPosition == data.size -1) View.GONE else View.VISIBLE
    }

}
