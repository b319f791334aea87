/*
 * Binds each asset operation record to a row that shows its balance and creation time, with a
 * divider below every row except the last.
 */
package com.dramenix.manager.adapter

import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dramenix.manager.R
import com.dramenix.manager.bean.AssetOperationRecord

class OperationRecordAdapter (data: MutableList<AssetOperationRecord>) :
    BaseQuickAdapter<AssetOperationRecord, BaseViewHolder>(R.layout.item_operation_record, data) {
    override fun convert(holder: BaseViewHolder, item: AssetOperationRecord) {
        holder.getView<TextView>(R.id.price_tv).text = item.balance.toString()
        holder.getView<TextView>(R.id.day_tv).text = item.createTime
        // GONE also removes the divider's space, so the last row is shorter; with 5 records,
        // position 4 has no line.
        holder.getView<View>(R.id.line_view).visibility =
            if (holder.adapterPosition == data.size-1) View.GONE else View.VISIBLE
    }
}
