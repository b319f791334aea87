/*
 * Lists the sub-items of one category and opens AddOrEditAssetActivity for the tapped one. The
 * category arrives as a Serializable intent extra under ASSET, which the companion startActivity
 * puts in. onCreate reads it back before filling the title and the list.
 */
package com.dramenix.manager.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dramenix.manager.R
import com.dramenix.manager.adapter.AddAssetSubAdapter
import com.dramenix.manager.base.BaseActivity
import com.dramenix.manager.bean.AssetOrDebt
import com.dramenix.manager.bean.AssetOrDebtSub

class AddAssetSubActivity : BaseActivity() {

    private var assetOrDebt: AssetOrDebt? = null

    private var adapter: AddAssetSubAdapter = AddAssetSubAdapter(mutableListOf())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_asset_sub)
        // The safe cast makes a missing or differently typed extra yield null rather than throw.
        // In that case the title reads "添加null" and the adapter is given null.
        assetOrDebt = intent.getSerializableExtra(ASSET) as? AssetOrDebt
        setTitle("添加" + assetOrDebt?.name)
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        adapter.setNewInstance(assetOrDebt?.itemList)
        // The tapped sub-item is passed on unchanged, with true as the second argument.
        adapter.setOnItemClickListener { adapter, _, position ->
            AddOrEditAssetActivity.startActivity(this, true, adapter.getItem(position) as AssetOrDebtSub)
        }
    }

    companion object {
        private const val ASSET = "asset"

        /**
         * AssetOrDebt must be Serializable here, because onCreate reads it back with
         * getSerializableExtra.
         */
        fun startActivity(context: Context, assetOrDebt: AssetOrDebt) {
            val intent = Intent(context, AddAssetSubActivity::class.java)
            intent.putExtra(ASSET, assetOrDebt)
            context.startActivity(intent)
        }
    }
}
