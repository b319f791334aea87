/*
 * Shows two lists, asset categories and liability categories, filled from AssetCategoryViewModel,
 * and sends a tap to the next step of adding an asset. Both adapters start empty. onCreate wires
 * both lists and the result observer, then calls getAssetsCategory so the loaded result fills the
 * lists. A category with no sub-items opens AddOrEditAssetActivity directly. A category with
 * sub-items opens AddAssetSubActivity so one can be picked first.
 */
package com.dramenix.manager.activity

import android.os.Bundle
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dramenix.manager.R
import com.dramenix.manager.adapter.AddAssetAdapter
import com.dramenix.manager.base.BaseActivity
import com.dramenix.manager.bean.AssetOrDebt
import com.dramenix.manager.bean.AssetOrDebtSub
import com.dramenix.manager.utils.DrameNixUtils
import com.dramenix.manager.viewmodel.AssetCategoryViewModel

class AddAssetActivity : BaseActivity() {

    private var assetAdapter: AddAssetAdapter = AddAssetAdapter(mutableListOf())
    private var debtAdapter: AddAssetAdapter = AddAssetAdapter(mutableListOf())

    private val assetCategoryViewModel: AssetCategoryViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_asset)
        setTitle("添加资产")
        findViewById<RecyclerView>(R.id.asset_recycler_view).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.asset_recycler_view).adapter = assetAdapter
        assetAdapter.setOnItemClickListener { adapter, _, position ->
            val item = adapter.getItem(position) as AssetOrDebt
            // A null or empty itemList means there is nothing to choose, so a sub-item is built
            // from the category's own category, direction, icon, name and id, with null in the
            // fourth slot.
            if (item.itemList.isNullOrEmpty()) {
                AddOrEditAssetActivity.startActivity(
                    this,
                    true,
                    AssetOrDebtSub(item.category, item.direction, item.icon, null, item.name, item.id)
                )
            } else {
                AddAssetSubActivity.startActivity(this, item)
            }
        }
        findViewById<RecyclerView>(R.id.debt_recycler_view).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.debt_recycler_view).adapter = debtAdapter
        // Same routing as the asset list, applied to liability categories.
        debtAdapter.setOnItemClickListener { adapter, _, position ->
            val item = adapter.getItem(position) as AssetOrDebt
            if (item.itemList.isNullOrEmpty()) {
                AddOrEditAssetActivity.startActivity(
                    this,
                    true,
                    AssetOrDebtSub(item.category, item.direction, item.icon, null, item.name, item.id)
                )
            } else {
                AddAssetSubActivity.startActivity(this, item)
            }
        }

        assetCategoryViewModel.assetCategoryResult.observe(this) { result ->
            when (result.code) {
                // Success replaces both lists with copies of assets and liabilities. Null data
                // leaves the lists as they were.
                0 -> {
                    val data = result.data
                    data?.let {
                        assetAdapter.setNewInstance(it.assets.toMutableList())
                        debtAdapter.setNewInstance(it.liabilities.toMutableList())
                    }
                }
                // Codes 2 and 3 show the message and then call reLogin. Any other nonzero code
                // only shows the message.
                2, 3 -> {
                    DrameNixUtils.showToast(this, result.msg)
                    DrameNixUtils.reLogin(this)
                }
                else -> {
                    DrameNixUtils.showToast(this, result.msg)
                }
            }
        }
        // Starts the load whose result reaches the observer registered above.
        assetCategoryViewModel.getAssetsCategory()
    }

}
