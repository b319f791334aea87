/*
 * Binds sub-entries of an asset or debt with the same row layout as the asset list, but with the
 * description always hidden. Each row's background is chosen from its position so that the rows
 * together form one rounded card.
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
import com.dramenix.manager.bean.AssetOrDebtSub

class AddAssetSubAdapter(data: MutableList<AssetOrDebtSub>)
    : BaseQuickAdapter<AssetOrDebtSub, BaseViewHolder>(R.layout.item_add_asset, data) {

    override fun convert(holder: BaseViewHolder, item: AssetOrDebtSub) {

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
            // Sub-entries never show a description, so every bound view is collapsed whatever it
            // showed before.
            it.visibility = View.GONE
        }

        holder.getView<View>(R.id.line_view).also {
            it.visibility = if (holder.adapterPosition == data.size - 1) View.GONE else View.VISIBLE
        }

        holder.getView<ConstraintLayout>(R.id.root_view).also {
            // A lone row gets all corners rounded; otherwise the first row rounds its top, the
            // last its bottom, and rows between are plain white, e.g. four rows give top, white,
            // white, bottom.
            if (data.size == 1) {
                // 单独项目
                it.setBackgroundResource(R.drawable.white_corner12)
            } else {
                if (holder.adapterPosition == 0) {
                    it.setBackgroundResource(R.drawable.white_top_corner12)
                } else if (holder.adapterPosition == data.size - 1) {
                    it.setBackgroundResource(R.drawable.white_bottom_corner12)
                } else  {
                    it.setBackgroundResource(R.color.white)
                }
            }
        }
    }

}
