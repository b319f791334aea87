/*
 * Feeds an indexable, sectioned currency list. Each content entry is a MoneyRateResponse whose
 * currencyList is shown in its own nested RecyclerView through MoneyAdapter. Tapping a currency
 * posts it on the "ev_refresh_money" LiveEventBus channel, so observers elsewhere receive the
 * choice without holding a reference to this adapter.
 */
package com.dramenix.manager.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jeremyliao.liveeventbus.LiveEventBus
import com.dramenix.manager.R
import com.dramenix.manager.bean.MoneyRate
import com.dramenix.manager.bean.MoneyRateResponse

import me.yokeyword.indexablerv.IndexableAdapter

class MoneyRateAdapter : IndexableAdapter<MoneyRateResponse>() {
    override fun onCreateTitleViewHolder(parent: ViewGroup) =
        object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.head_swith_money, parent, false)
        ) {
            init {
                // This fixed title is only the initial text. onBindTitleViewHolder replaces it
                // whenever a section title is bound.
                itemView.findViewById<TextView>(R.id.title_tv).text = "常用币种"
            }
        }

    override fun onCreateContentViewHolder(parent: ViewGroup) =
        object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_switch_money, parent, false)
        ) {}


    override fun onBindTitleViewHolder(holder: RecyclerView.ViewHolder, title: String) {
        holder.itemView.findViewById<TextView>(R.id.title_tv).text = title
    }

    override fun onBindContentViewHolder(
        holder: RecyclerView.ViewHolder,
        entity: MoneyRateResponse
    ) {
        val rv = holder.itemView.findViewById<RecyclerView>(R.id.rv)
        // A new layout manager and MoneyAdapter are created on every bind, so a recycled row never
        // keeps the previous entity's currencies.
        rv.layoutManager = LinearLayoutManager(rv.context)
        val adapter = MoneyAdapter(entity.currencyList.toMutableList())
        rv.adapter = adapter
        adapter.setOnItemClickListener { adapter, _, position ->
            LiveEventBus.get<MoneyRate>("ev_refresh_money").post(adapter.getItem(position) as MoneyRate)
        }
    }
}
