/*
 * Shows the categories that are not in use, each with its name, its icon2 image and an add icon.
 * Tapping the add icon passes the row's position to the fragment's OnItemDeleteListener, which
 * decides what happens next.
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
import com.dramenix.manager.bean.BillCategory
import com.dramenix.manager.fragment.CategorySettingFragment
import com.dramenix.manager.utils.DrameNixUtils

/**
 * 未使用的分类适配器
 */
class UnUsedCategoryAdapter(
    data: MutableList<BillCategory>,
    private var onItemDeleteListener: CategorySettingFragment.OnItemDeleteListener
) :
    BaseQuickAdapter<BillCategory, BaseViewHolder>(R.layout.item_category, data) {
    override fun convert(holder: BaseViewHolder, item: BillCategory) {
        holder.getView<TextView>(R.id.name_tv).let {
            it.text = item.name
        }
        holder.getView<ImageView>(R.id.icon_iv).let {
            val imageUrl = item.icon2
            Coil.imageLoader(it.context)
                .enqueue(ImageRequest.Builder(it.context).data(imageUrl).target(it).build())
        }
        //添加图标
        holder.getView<ImageView>(R.id.delete_iv).let {
            // This layout's delete_iv slot shows an add image here, so a tap on it means adding
            // the category.
            it.setImageResource(R.mipmap.unused_add_icon)
        }
        holder.getView<View>(R.id.delete_iv).let {
            DrameNixUtils.setViewClickEvent(it, {
                // adapterPosition is read when the click happens, not when the row is bound, so it
                // gives the row's current position; RecyclerView returns NO_POSITION (-1) while
                // the row is being removed.
                onItemDeleteListener.onItemDelete(holder.adapterPosition)
            })
        }
    }
}
