/*
 * Fills each grid cell with one BudgetCategory's icon: icon2 while it is selected and icon1
 * otherwise. The list is copied, but the copy holds the same BudgetCategory objects, so select
 * flags flipped by callers are seen on the next bind.
 */
package com.dramenix.manager.adapter

import android.widget.ImageView

import coil.Coil
import coil.request.ImageRequest

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dramenix.manager.R
import com.dramenix.manager.bean.BudgetCategory

class BudgetCategorySubAdapter(data: List<BudgetCategory>)
    : BaseQuickAdapter<BudgetCategory, BaseViewHolder>(R.layout.item_sub_add_category, data.toMutableList()) {

    override fun convert(holder: BaseViewHolder, item: BudgetCategory) {
        val iconIV = holder.getView<ImageView>(R.id.icon_iv)
        Coil.imageLoader(iconIV.context)
                .enqueue(ImageRequest.Builder(iconIV.context)
                        .data(if (item.select) item.icon2 else item.icon1)
                        .target(iconIV).build())
    }
}
