/*
 * Draws one icon cell of the category picker, choosing the image from the icon's selected flag and
 * loading it asynchronously with Coil.
 */
package com.dramenix.manager.adapter

import android.widget.ImageView
import coil.Coil
import coil.request.ImageRequest
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dramenix.manager.R
import com.dramenix.manager.bean.IconCategory

// 选择分类里的子项布局

class AddCategorySubAdapter(data: MutableList<IconCategory>)
    : BaseQuickAdapter<IconCategory, BaseViewHolder>(R.layout.item_sub_add_category, data) {

    override fun convert(holder: BaseViewHolder, item: IconCategory) {

        holder.getView<ImageView>(R.id.icon_iv).also {
            // icon2 is shown when isSelected is true and icon1 otherwise, so a change of selection
            // only appears once the item is bound again.
            val icon = if (item.isSelected) item.icon2 else item.icon1

            val imageLoader = Coil.imageLoader(it.context)
            val request = ImageRequest.Builder(it.context)
                .data(icon)
                .target(it)
                .build()
            imageLoader.enqueue(request)
        }
    }
}
