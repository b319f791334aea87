/*
 * Binds each bill category to a row showing its name and icon2 image. Delete taps are passed back
 * to the caller as an adapter position. The custom label is hidden when category equals 1, so only
 * rows with other category values show it.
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
import com.dramenix.manager.bean.BillCategory
import com.dramenix.manager.fragment.CategorySettingFragment
import com.dramenix.manager.utils.DrameNixUtils

class CategorySettingAdapter(data: MutableList<BillCategory>, private var onItemDeleteListener: CategorySettingFragment.OnItemDeleteListener) :
    BaseQuickAdapter<BillCategory, BaseViewHolder>(R.layout.item_category, data) {
    override fun convert(holder: BaseViewHolder, item: BillCategory) {
       holder.getView<TextView>(R.id.name_tv).text = item.name
       holder.getView<ImageView>(R.id.icon_iv).load(item.icon2)
       // The position is read when the tap happens rather than at bind time, so it still matches
       // the row after earlier rows have been removed.
       DrameNixUtils.setViewClickEvent(holder.getView<View>(R.id.delete_iv)) {
           onItemDeleteListener.onItemDelete(holder.adapterPosition)
       }
        holder.getView<TextView>(R.id.custom_tv).isGone = item.category == 1
    }


}
