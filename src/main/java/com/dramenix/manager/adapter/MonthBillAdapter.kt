/*
 * Binds one row per day of a month bill: day, weekday and a combined income/expense line, plus a
 * nested list of that day's entries drawn by MonthBillSubAdapter. Tapping a nested entry opens
 * BillDetailActivity and passes the tapped entry under the "billDetail" extra.
 */
package com.dramenix.manager.adapter

import android.content.Intent
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dramenix.manager.R
import com.dramenix.manager.activity.BillDetailActivity
import com.dramenix.manager.bean.MonthBill

/**
 * 账单列表适配器
 */
class MonthBillAdapter(data: MutableList<MonthBill>?) :
    BaseQuickAdapter<MonthBill, BaseViewHolder>(R.layout.item_month_bill, data) {
    override fun convert(holder: BaseViewHolder, item: MonthBill) {
        holder.getView<TextView>(R.id.day_tv).text = item.monthDay
        holder.getView<TextView>(R.id.week_tv).text = item.week
        holder.getView<TextView>(R.id.in_out_tv).text = "收：${item.inDayAmt}  支：${item.outDayAmt}"

        //构造子列表
        holder.getView<RecyclerView>(R.id.sub_recycler_view).let {
            // A new layout manager and sub-adapter are set on every bind, so a recycled row never
            // keeps a previous day's entries.
            it.layoutManager = LinearLayoutManager(context)
            val adapter = MonthBillSubAdapter(item.list?.toMutableList())
            it.adapter = adapter
            //设置子列表点击监听
            adapter.setOnItemClickListener { _, _, position ->
                //跳转详情
                val intent = Intent(context, BillDetailActivity::class.java)
                // The clicked position indexes the day's own list; the sub-adapter holds a copy of
                // that list in the same order, so the positions match.
                intent.putExtra("billDetail", item.list!![position])
                context.startActivity(intent)
            }
        }
    }
}
