/*
 * Shows one month's spending ranking as a paged list with pull-to-refresh and load-more. The
 * caller passes a year and month through startActivity. getData records whether the request is a
 * refresh and which page it asks for, then calls the view model. The result and error observers
 * read that shared isRefresh flag when the answer arrives, to pick which spinner to stop, whether
 * to replace or append rows, and whether to give the page number back.
 */
package com.dramenix.manager.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.dramenix.manager.R
import com.dramenix.manager.adapter.OutgoRankingAdapter
import com.dramenix.manager.base.BaseActivity
import com.dramenix.manager.bean.RankingParams
import com.dramenix.manager.bean.RankingRequest
import com.dramenix.manager.utils.DrameNixUtils
import com.dramenix.manager.viewmodel.OutgoRankingViewModel
import kotlinx.android.synthetic.main.activity_outgo_ranking.*

class OutgoRankingActivity : BaseActivity() {

    private val outgoRankingViewModel: OutgoRankingViewModel by viewModels()

    // Holds the last page asked for: 1 after a refresh, then 2, 3… for each load-more; a
    // load-more that fails gives its page back, so the next one asks for it again.
    private var currentPage = 1
    private var year = 0
    private var month = 0
    private var isRefresh = true

    private val adapter = OutgoRankingAdapter(arrayListOf())

    companion object {
        private const val YEAR = "year"
        private const val MONTH = "month"

        fun startActivity(context: Context, year: Int, month: Int) {
            val intent = Intent(context, OutgoRankingActivity::class.java)
            intent.putExtra(YEAR, year)
            intent.putExtra(MONTH, month)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_outgo_ranking)
        // Both extras default to 0 when absent. For example, month 5 gives a title that begins
        // with "5".
        year = intent.getIntExtra(YEAR, 0)
        month = intent.getIntExtra(MONTH, 0)
        setTitle("${month}月支出排行榜")
        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.adapter = adapter

        refresh_layout.setOnRefreshListener {
            // Clears any earlier no-more-data state, so load-more works again after the refresh.
            refresh_layout.resetNoMoreData()
            getData(true)
        }

        refresh_layout.setOnLoadMoreListener {
            getData(false)
        }


        outgoRankingViewModel.outgoRankingResult.observe(this, { result ->
            when(result.code){
                0 -> {
                    val response = result.data
                    // A null body counts as "no next page", the same as hasNextPage being false.
                    if (response != null && response.hasNextPage) {
                        finishRefresh()
                    } else {
                        if (isRefresh) {
                            refresh_layout.finishRefreshWithNoMoreData()
                        } else {
                            refresh_layout.finishLoadMoreWithNoMoreData()
                        }
                    }
                    if (result.data != null) {
                        if (isRefresh) {
                            // A refresh replaces the whole list. A load-more appends its rows and
                            // redraws the full list.
                            adapter.setNewInstance(result.data.list.toMutableList())
                        } else {
                            adapter.data.addAll(result.data.list)
                            adapter.notifyDataSetChanged()
                        }
                    }
                }
                // codes 2 and 3 mean the login is no longer valid
                2, 3 -> {
                    finishRefresh()
                    // Undoes the increment made in getData. A failed load-more of page 3 leaves
                    // currentPage at 2, so the next load-more asks for page 3 again.
                    if (!isRefresh) currentPage--
                    showShortToast(result.msg)
                    DrameNixUtils.reLogin(this)
                }
                else -> {
                    showShortToast(result.msg)
                    finishRefresh()
                    if (!isRefresh) currentPage--
                }
            }
        })

        // Non-response errors get the same spinner stop and page rollback, but show no toast.
        outgoRankingViewModel.errorResult.observe(this, {
            finishRefresh()
            if (!isRefresh) currentPage--
        })

        // The first load runs as a refresh, so it asks for page 1.
        getData()
    }

    // Stops whichever spinner the last getData started: the refresh spinner or the load-more
    // spinner.
    private fun finishRefresh() {
        if (isRefresh) {
            refresh_layout.finishRefresh()
        } else {
            refresh_layout.finishLoadMore()
        }
    }

    // Sets the shared isRefresh flag before the request, since the observers rely on it. For
    // example, a refresh asks for page 1, and two load-mores after it ask for pages 2 and 3.
    private fun getData(isRefresh: Boolean = true) {
        this.isRefresh = isRefresh
        if (isRefresh) {
            currentPage = 1
        } else {
            currentPage++
        }
        outgoRankingViewModel.getOutgoRanking(
            RankingRequest(
                currentPage,
                RankingParams(year, month)
            )
        )

    }
}
