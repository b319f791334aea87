/*
 * Binds asset-or-debt rows: each row loads its icon asynchronously with Coil into the ImageView,
 * shows the name, shows the description only when it is non-empty, and hides the divider on the
 * final row.
 */
package com.dramenix.manager.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import coil.Coil
import coil.request.ImageRequest
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dramenix.manager.R
import com.dramenix.manager.bean.AssetOrDebt

class AddAssetAdapter(data: MutableList<AssetOrDebt>)
    : BaseQuickAdapter<AssetOrDebt, BaseViewHolder>(R.layout.item_add_asset, data) {

    override fun convert(holder: BaseViewHolder, item: AssetOrDebt) {

        holder.getView<ImageView>(R.id.icon_iv).also {
            val icon = item.icon

            val imageLoader = Coil.imageLoader(it.context)
            val request = ImageRequest.Builder(it.context)
                .data(icon)
                .target(it)
                .build()
            imageLoader.enqueue(request)
        }

        holder.getView<TextView>(R.id.name_tv).text = item.name

        holder.getView<TextView>(R.id.desc_tv).also {
            it.text = item.desc

            // TextUtils.isEmpty treats null and an empty string alike, so either one collapses the
            // description with GONE.
            it.visibility = if (TextUtils.isEmpty(item.desc)) View.GONE else View.VISIBLE
        }

        holder.getView<View>(R.id.line_view).also {
            // With three items, positions 0 and 1 show the divider and position 2 hides it.
            it.visibility = if (holder.adapterPosition == data.size - 1) View.GONE else View.VISIBLE
        }
    }

}
