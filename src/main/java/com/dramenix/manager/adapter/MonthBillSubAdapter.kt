/*
 * Binds one bill entry inside a day's nested list, showing its name, time, remark and amount, and
 * loads its icon with Coil.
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
import com.dramenix.manager.bean.MonthBillDetail

/**
 * 账单列表子项适配器
 */
class MonthBillSubAdapter(data: MutableList<MonthBillDetail>?) :
    BaseQuickAdapter<MonthBillDetail, BaseViewHolder>(R.layout.item_sub_month_bill, data) {
    override fun convert(holder: BaseViewHolder, item: MonthBillDetail) {
        //名称
        holder.getView<TextView>(R.id.name_tv).text = item.name
        //时间
        holder.getView<TextView>(R.id.time_tv).text = item.hourMinute
        //备注
        holder.getView<TextView>(R.id.remark_tv).text = item.remark

        holder.getView<TextView>(R.id.price_tv).text = item.amount.toString()

        // Below the last entry the divider becomes INVISIBLE, so it still takes up its space; with
        // 3 entries, only position 2 loses the line.
        holder.getView<View>(R.id.line_view).visibility =
            if (holder.adapterPosition == data.size-1) View.INVISIBLE else View.VISIBLE

        holder.getView<ImageView>(R.id.icon_iv).let {
            val imageUrl = item.icon
            // Coil loads item.icon in the background and puts the image into this view when
            // loading finishes.
            Coil.imageLoader(it.context)
                .enqueue(ImageRequest.Builder(it.context).data(imageUrl).target(it).build())
        }
    }
}
