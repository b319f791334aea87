/*
 * Binds each asset category as a header with its name and total amount above a nested vertical
 * list of its assets. Tapping an asset in that nested list opens the detail screen for it.
 */
package com.dramenix.manager.adapter

import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dramenix.manager.R
import com.dramenix.manager.activity.AssetDetailActivity
import com.dramenix.manager.bean.Asset
import com.dramenix.manager.bean.AssetCategory

// 资产管理里的布局

class AssetManagerAdapter(data: MutableList<AssetCategory>) :
    BaseQuickAdapter<AssetCategory, BaseViewHolder>(R.layout.item_asset_manager, data) {

    override fun convert(holder: BaseViewHolder, item: AssetCategory) {

        holder.getView<TextView>(R.id.name_tv).also {
            it.text = item.name
        }

        // A new sub-adapter is built on every bind, backed by this category's itemList.
        val subAdapter = AssetManagerSubAdapter(item.itemList)
        subAdapter.setOnItemClickListener { _, _, position ->
            val assetCategory = item.itemList[position]
        }

        holder.getView<TextView>(R.id.amount_tv).also {
            // totalAmt is shown through toString, with no formatting applied here.
            it.text = item.totalAmt.toString()
        }

        holder.getView<RecyclerView>(R.id.recycler_view).also {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = subAdapter
        }

        // The asset is read back from the nested adapter by position, and its id and name are
        // handed to the detail screen.
        subAdapter.setOnItemClickListener { adapter, _, position ->
            val asset = adapter.getItem(position) as Asset
            AssetDetailActivity.startActivity(context, asset.id, asset.name)
        }

    }
}
