/*
 * Shows the user's totals for net assets, assets and liabilities with the list of asset
 * categories. onResume requests the summary each time the screen is shown; the observer writes the
 * totals into text views and replaces the adapter list. The add button opens AddAssetActivity, and
 * returning from it triggers onResume, which refetches.
 */
package com.dramenix.manager.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dramenix.manager.R
import com.dramenix.manager.adapter.AssetManagerAdapter
import com.dramenix.manager.base.BaseActivity
import com.dramenix.manager.utils.DrameNixUtils
import com.dramenix.manager.viewmodel.AssetManagerViewModel

class AssetManagerActivity : BaseActivity() {

    private val adapter = AssetManagerAdapter(mutableListOf())
    private val assetManagerViewModel: AssetManagerViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_asset_manager)
        setTitle("资产管家")

        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter

        findViewById<Button>(R.id.add_btn).setOnClickListener {
            startActivity(Intent(this, AddAssetActivity::class.java))
        }

        //观察数据变化
        assetManagerViewModel.assetManagerResult.observe(this) { response ->
            when (response.code) {
                0 -> {
                    val assetSummary = response.data
                    if (assetSummary != null) {
                        findViewById<TextView>(R.id.net_asset_tv).text = assetSummary.netAssets.toString()
                        findViewById<TextView>(R.id.asset_tv).text = assetSummary.assets.toString()
                        findViewById<TextView>(R.id.debt_tv).text = assetSummary.liabilities.toString()
                        //绑定数据
                        adapter.setNewInstance(assetSummary.userCategoryList?.toMutableList())
                    }
                }
                else -> {
                    DrameNixUtils.showToast(this, response.msg)
                    // Codes 2 and 3 show the message and then send the user to log in again.
                    if (response.code == 2 || response.code == 3) {
                        //重新登录
                        DrameNixUtils.reLogin(this)
                    }
                }
            }
        }
    }

    /**
     * Fetching here rather than in onCreate keeps the totals current after returning from the add
     * screen.
     */
    override fun onResume() {
        super.onResume()
        assetManagerViewModel.getAssets()
    }

}
