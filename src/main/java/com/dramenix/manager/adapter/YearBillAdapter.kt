/*
 * Binds one row per month of a year bill, showing the month and that month's income, expense and
 * balance as plain toString values.
 */
package com.dramenix.manager.adapter

import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dramenix.manager.R
import com.dramenix.manager.bean.YearBill

/**
 * 年账单适配器
 */
class YearBillAdapter(data: MutableList<YearBill>?) :
    BaseQuickAdapter<YearBill, BaseViewHolder>(R.layout.item_year_bill, data) {

    override fun convert(holder: BaseViewHolder, item: YearBill) {
        holder.getView<TextView>(R.id.month_tv).let {
            it.text = item.month
        }
        holder.getView<TextView>(R.id.in_tv).let {
            it.text = item.inMonthAmt.toString()
        }
        holder.getView<TextView>(R.id.out_tv).let {
            it.text = item.outMonthAmt.toString()
        }
        holder.getView<TextView>(R.id.balance_tv).let {
            it.text = item.balanceMonthAmt.toString()
        }
        // On the last month the divider is INVISIBLE, so the row keeps the same height as the
        // others; with 12 months, only position 11 loses the line.
        holder.getView<View>(R.id.line_view).visibility =
            if (holder.adapterPosition == data.size - 1) View.INVISIBLE else View.VISIBLE
    }


}
