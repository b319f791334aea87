/*
 * Binds each currency-rate response to a row that holds a nested vertical list of its currencies,
 * drawn by MoneyAdapter.
 */
package com.dramenix.manager.adapter

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dramenix.manager.R
import com.dramenix.manager.bean.MoneyRateResponse

class SwitchMoneyAdapter(data: MutableList<MoneyRateResponse>) :
    BaseQuickAdapter<MoneyRateResponse, BaseViewHolder>(R.layout.item_switch_money, data) {
    override fun convert(holder: BaseViewHolder, item: MoneyRateResponse) {
        holder.getView<RecyclerView>(R.id.recycler_view).let {
            it.layoutManager = LinearLayoutManager(context)
            // Each bind sets a new MoneyAdapter over a copy of currencyList, which replaces
            // whatever a recycled row showed before.
            it.adapter = MoneyAdapter(item.currencyList.toMutableList())
        }
    }
}
