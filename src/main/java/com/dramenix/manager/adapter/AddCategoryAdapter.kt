/*
 * Lists custom categories, each as a titled row with its own five-column icon grid; choosing an
 * icon is broadcast on an event bus rather than sent back through this adapter.
 */
package com.dramenix.manager.adapter

import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jeremyliao.liveeventbus.LiveEventBus
import com.dramenix.manager.R
import com.dramenix.manager.bean.CustomCategory
import com.dramenix.manager.bean.IconCategory

class AddCategoryAdapter(data: MutableList<CustomCategory>)
    : BaseQuickAdapter<CustomCategory, BaseViewHolder>(R.layout.item_add_category, data) {

    override fun convert(holder: BaseViewHolder, item: CustomCategory) {

        holder.getView<TextView>(R.id.category_tv).also {
            it.text = item.name
        }

        holder.getView<RecyclerView>(R.id.sub_recycler_view).also {
            it.layoutManager = GridLayoutManager(context, 5)

            // A fresh sub-adapter and grid manager are made on every bind; the sub-adapter gets a
            // copy of iconVOList, while the click indexes the original list, which has the same
            // order.
            AddCategorySubAdapter(item.iconVOList.toMutableList()).run {
                this.setOnItemClickListener { _, _, position ->
                    LiveEventBus.get<IconCategory>("ev_category_selected").post(item.iconVOList[position])
                }

                it.adapter = this
            }
        }
    }
}
