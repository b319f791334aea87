/*
 * Shows one asset's details and its paged operation records, and lets the user adjust the amount,
 * edit or delete the asset. onResume resets currentPage to 1 and calls getData, which asks
 * AssetDetailViewModel for that page. The assetDetailResult observer fills the header views, then
 * either replaces the adapter list on page 1 or appends later pages to it. currentPage is state
 * shared by the load-more listener, getData, finishRefresh and the observers: load-more raises it,
 * and each failure path lowers it again. A successful amount change reloads from page 1, and a
 * successful delete closes the screen.
 */
package com.dramenix.manager.activity

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import coil.Coil
import coil.request.ImageRequest

import com.dramenix.manager.R
import com.dramenix.manager.adapter.OperationRecordAdapter
import com.dramenix.manager.base.BaseActivity
import com.dramenix.manager.bean.AssetDetail
import com.dramenix.manager.bean.AssetDetailParams
import com.dramenix.manager.bean.AssetDetailRequest
import com.dramenix.manager.utils.DrameNixUtils
import com.dramenix.manager.view.DeleteBillDialog
import com.dramenix.manager.view.ModifyAmountDialog
import com.dramenix.manager.viewmodel.AssetDetailViewModel
import com.dramenix.manager.viewmodel.ModifyAssetAmountViewModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class AssetDetailActivity : BaseActivity() {

    /**
     * Set only by a successful detail response, so tapping edit does nothing until the first load
     * has arrived.
     */
    private var currentAsset: AssetDetail? = null

    companion object {
        private const val ID = "id"
        private const val NAME = "name"

        /**
         * onCreate reads NAME with !!, so the screen must be started with a name extra, as this
         * method always does.
         */
        fun startActivity(context: Context, id: Long, name: String) {
            val intent = Intent(context, AssetDetailActivity::class.java)
            intent.putExtra(ID, id)
            intent.putExtra(NAME, name)
            context.startActivity(intent)
        }
    }

    /**
     * getLongExtra falls back to 0 when the extra is absent, so a missing id requests asset 0.
     */
    private var assetId = 0L
    private val assetDetailViewModel: AssetDetailViewModel by viewModels()
    private var currentPage = 1 //当前页
    private var adapter = OperationRecordAdapter(mutableListOf())
    private val modifyAmountViewModel: ModifyAssetAmountViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_asset_detail)
        assetId = intent.getLongExtra(ID, 0)
        val name = intent.getStringExtra(NAME)!!
        setTitle(name)
        findViewById<TextView>(R.id.right_tv).setTextColor(ContextCompat.getColor(this, R.color.nine))
        findViewById<TextView>(R.id.right_tv).setTextSize(15f)
        findViewById<TextView>(R.id.right_tv).setTypeface(Typeface.DEFAULT_BOLD)
        // The dialog hands back the typed amount as a String, passed unchanged to modifyAmount;
        // the outcome arrives in the modifyAmountResult observer.
        setRightText("金额调整") {
            ModifyAmountDialog(object : ModifyAmountDialog.OnSureListener {
                override fun onSure(amount: String) {
                    modifyAmountViewModel.modifyAmount(assetId, amount)
                }
            }).show(supportFragmentManager, "modifyAmount")
        }
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        // Pull-to-refresh is off, so only load-more drives paging; page 1 is reloaded by onResume
        // and after an amount change.
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableRefresh(false)
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnLoadMoreListener {
            // The page number goes up before the request is sent. getData reads it to choose which
            // page to fetch. A failed page is given back below.
            currentPage++
            getData()
        }

        findViewById<TextView>(R.id.delete_tv).setOnClickListener {
            DeleteBillDialog(object : DeleteBillDialog.OnSureListener {
                override fun onSure() {
                    //调删除接口
                    modifyAmountViewModel.deleteAsset(assetId)
                }
            }, "确定删除资产").show(supportFragmentManager, "deleteAsset")
        }
        findViewById<TextView>(R.id.edit_tv).setOnClickListener {
            // Opens the edit screen with the last loaded asset; onResume reloads page 1 when the
            // user returns.
            currentAsset?.apply {
                AddOrEditAssetActivity.startActivity(this@AssetDetailActivity, false, null, this)
            }
        }

        assetDetailViewModel.assetDetailResult.observe(this) { response ->
            when (response.code) {
                0 -> {
                    val assetDetail = response.data
                    if (assetDetail != null) {
                        currentAsset = assetDetail
                        //更新界面
                        val iconView = findViewById<ImageView>(R.id.icon_iv)
                        Coil.imageLoader(iconView.context).enqueue(
                            ImageRequest.Builder(iconView.context).data(assetDetail.icon).target(iconView).build()
                        )
                        findViewById<TextView>(R.id.name_tv).text = assetDetail.name
                        findViewById<TextView>(R.id.amount_tv).text = assetDetail.balance.toString()
                        findViewById<TextView>(R.id.remark_tv).text = assetDetail.remark
                        // With a next page, finishRefresh stops the spinner only when currentPage
                        // is above 1; without one, the no-more-data footer blocks further pulls,
                        // e.g. page 3 arriving with hasNextPage false ends paging.
                        assetDetail.recordPage?.apply {
                            if (hasNextPage) {
                                finishRefresh()
                            } else {
                                //没有下一页时，调用finishLoadMoreWithNoMoreData()方法
                                findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMoreWithNoMoreData()
                            }
                            val assetList = list
                            if (assetList != null) {
                                //绑定数据
                                if (currentPage == 1) {
                                    adapter.setNewInstance(assetList.toMutableList())
                                } else {
                                    adapter.data.addAll(assetList)
                                    adapter.notifyDataSetChanged()
                                }
                            }
                        }
                    }
                }
                // Codes 2 and 3 stop the spinner, undo the page step and send the user to log in
                // again.
                2, 3 -> {
                    finishRefresh()
                    // Never drops below 1; if page 3 fails, currentPage goes back to 2, so the
                    // next pull asks for page 3 again.
                    if (currentPage > 1) currentPage--
                    showShortToast(response.msg)
                    DrameNixUtils.reLogin(this)
                }
                else -> {
                    showShortToast(response.msg)
                    finishRefresh()
                    if (currentPage > 1) currentPage--
                }
            }
        }
        // A failed request still has to stop the load-more spinner, and gives its page back so the
        // next pull asks for it again.
        assetDetailViewModel.errorResult.observe(this) {
            finishRefresh()
            if (currentPage > 1) currentPage--
        }
        //修改资产，删除资产刷新操作
        modifyAmountViewModel.modifyAmountResult.observe(this) {
            when (it.code) {
                // Resetting to page 1 makes the response replace the list and show the new
                // balance.
                0 -> {
                    //刷新数据
                    currentPage = 1
                    getData()
                }
                2, 3 -> {
                    showShortToast(it.msg)
                    DrameNixUtils.reLogin(this)
                }
                else -> {
                    showShortToast(it.msg)
                }
            }
        }
        modifyAmountViewModel.deleteAssetResult.observe(this) {
            when (it.code) {
                0 -> {
                    // The asset no longer exists, so the screen closes instead of reloading.
                    finish()
                }
                2, 3 -> {
                    showShortToast(it.msg)
                    DrameNixUtils.reLogin(this)
                }
                else -> {
                    showShortToast(it.msg)
                }
            }
        }
    }

    /**
     * Runs after onCreate and on every return to the screen, so each visit reloads the first page.
     */
    override fun onResume() {
        super.onResume()
        currentPage = 1
        getData()
    }

    private fun getData() {
        // Clears a no-more-data state left by an earlier last page, so load-more works again after
        // a reload.
        if (currentPage == 1) {
            //加载第一页数据时，调用resetNoMoreData()方法
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).resetNoMoreData()
        }
        assetDetailViewModel.getAssetDetail(AssetDetailRequest(currentPage, AssetDetailParams(assetId)))
    }


    /**
     * Page-1 loads are not started by the load-more gesture, so only later pages have a load-more
     * spinner to stop.
     */
    private fun finishRefresh() {
        if (currentPage > 1) {
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
        }
    }

}
