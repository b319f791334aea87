/*
 * Renders bill categories by name and icon, and the final entry is always drawn as an add button
 * whatever its own data holds.
 */
package com.dramenix.manager.adapter

import android.widget.ImageView
import android.widget.TextView

import coil.loadAny

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dramenix.manager.R
import com.dramenix.manager.bean.BillCategory

class InOrOutCategoryAdapter(data: MutableList<BillCategory>?) : BaseQuickAdapter<BillCategory, BaseViewHolder>(R.layout.item_income_category, data) {
    override fun convert(holder: BaseViewHolder, item: BillCategory) {
       holder.getView<TextView>(R.id.name_tv).text = item.name
       // The last position always shows the add icon. Other rows show icon2 when selected and
       // icon1 otherwise, so a change in selection only appears after the row is rebound.
       holder.getView<ImageView>(R.id.icon_iv).loadAny(if (holder.adapterPosition == data.size - 1) R.mipmap.category_add_icon else if (item.isSelected) item.icon2 else item.icon1)
    }
}
