/*
 * Shows one month's bill analysis. The companion's startActivity passes a year and month, and
 * onCreate reads them back, attaches an observer to the view model's result and then requests the
 * analysis for that month. On code 0 the result fills the header, the outgo/income bars, the daily
 * outgo line chart, the category pie chart and a ranking list capped at three items. Codes 2 and 3
 * show the message and start a fresh login, and any other code only shows the message.
 */
package com.dramenix.manager.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import coil.Coil
import coil.request.ImageRequest
import coil.transform.CircleCropTransformation
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.dramenix.manager.R
import com.dramenix.manager.adapter.BillAnalyzeAdapter
import com.dramenix.manager.adapter.OutgoCategoryAdapter
import com.dramenix.manager.base.BaseActivity
import com.dramenix.manager.bean.BillAnalyze
import com.dramenix.manager.utils.DisplayUtils
import com.dramenix.manager.utils.DrameNixUtils
import com.dramenix.manager.utils.ScreenUtils
import com.dramenix.manager.view.OutgoTrendMarkerView
import com.dramenix.manager.viewmodel.BillAnalyzeViewModel
import kotlinx.android.synthetic.main.activity_bill_analyze.*

class BillAnalyzeActivity : BaseActivity() {

    // Scoped to this activity by viewModels(); its billAnalyzeResult carries the code, message and
    // data that the observer in onCreate acts on.
    private val billAnalyzeViewModel: BillAnalyzeViewModel by viewModels()

    // Filled from the intent extras, defaulting to 0 when an extra is missing, then used for the
    // request, the header labels and the ranking adapter.
    private var year = 0
    private var month = 0

    companion object {
        private const val YEAR = "year"
        private const val MONTH = "month"

        /**
         * Puts year and month under the private keys that onCreate reads back, so callers need no
         * knowledge of the key names.
         */
        fun startActivity(context: Context, year: Int, month: Int) {
            val intent = Intent(context, BillAnalyzeActivity::class.java)
            intent.putExtra(YEAR, year)
            intent.putExtra(MONTH, month)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bill_analyze)
        setTitle("账单分析")

        year = intent.getIntExtra(YEAR, 0)
        month = intent.getIntExtra(MONTH, 0)

        recycler_view.layoutManager = LinearLayoutManager(this)
        line_chart.setNoDataTextColor(Color.WHITE)

        // The observer is attached before billAnalyze is called, and each delivered result redraws
        // every section from its data.
        billAnalyzeViewModel.billAnalyzeResult.observe(this, Observer { result ->
            when (result.code) {
                0 -> {
                    val billAnalyze = result.data
                    billAnalyze?.let {
                        initHeaderView(it)
                        initOutgoAndIncome(it)
                        initOutgoTrend(it)
                        initOutCategory(it)

                        // Keeps at most the top three items, e.g. five items give the first three.
                        // The adapter also gets a flag telling it whether more items exist than
                        // are shown.
                        val list = if (it.outItemRankList.size > 3) {
                            it.outItemRankList.subList(0, 3)
                        } else {
                            it.outItemRankList
                        }
                        val adapter = BillAnalyzeAdapter(list, year, month, it.outItemRankList.size > 3)
                        // Inflated without a parent and handed to the adapter as its empty view
                        // for a month with no ranked outgo items.
                        val emptyView = layoutInflater.inflate(R.layout.empty_view_outgo_ranking, null)
                        adapter.setEmptyView(emptyView)
                        recycler_view.adapter = adapter
                    }
                }
                2, 3 -> { //重新登录
                    showShortToast(result.msg)
                    DrameNixUtils.reLogin(this)
                }
                else -> showShortToast(result.msg)
            }
        })
        billAnalyzeViewModel.billAnalyze(year, month)
    }

    private fun initHeaderView(billAnalyze: BillAnalyze) {
        // Coil loads the avatar asynchronously and circle-crops it into head_iv.
        val imageLoader = Coil.imageLoader(head_iv.context)
        val request = ImageRequest.Builder(head_iv.context)
            .data(billAnalyze.headImgUrl)
            .target(head_iv)
            .transformations(CircleCropTransformation())
            .build()
        imageLoader.enqueue(request)
        name_tv.text = billAnalyze.nickname
        days_tv.text = "这是我管理财富的第${billAnalyze.itemDays}天"
        year_tv.text = "$year" + "年"
        val monthStr = month.toString()
        // Zero-pads single-digit months, so 7 shows as "07月" and 12 stays "12月".
        month_tv.text = (if (monthStr.length == 1) "0$monthStr" else monthStr) + "月"
        last_month_tv.text = DrameNixUtils.formatAmount(billAnalyze.monthBalanceLast.toDouble())
        current_month_tv.text = DrameNixUtils.formatAmount(billAnalyze.monthBalance.toDouble())
    }

    private fun initOutgoAndIncome(billAnalyze: BillAnalyze) {
        outgo_tv.text = billAnalyze.monthOutAmt.toString()
        income_tv.text = billAnalyze.monthInAmt.toString()

        val outgo = billAnalyze.monthOutAmt.toDouble()
        val income = billAnalyze.monthInAmt.toDouble()
        // The longer bar is 180/375 of the screen width, so a 1080 px screen gives 518.4, drawn as
        // 518 px.
        val maxWidth = ScreenUtils.getScreenWidth() * 180f / 375f
        // The larger amount gets the full width and the smaller one a proportional width, floored
        // at 5 dp. With outgo 400, income 100 and a width of 518.4, income gets 129 px. Equal
        // amounts take this branch, so both bars get full width. When both are zero, neither
        // branch sets any width.
        if (outgo >= income) {
            if (outgo > 0) {
                val params = outgo_progress_iv.layoutParams as ConstraintLayout.LayoutParams
                params.width = maxWidth.toInt()
                val incomeParams = income_progress_iv.layoutParams as ConstraintLayout.LayoutParams
                val incomeWidth = (maxWidth * income / outgo).toInt()
                incomeParams.width = if (incomeWidth < DisplayUtils.dp2px(5f)) DisplayUtils.dp2px(5f) else incomeWidth
            }
        } else {
            if (income > 0) {
                val params = income_progress_iv.layoutParams as ConstraintLayout.LayoutParams
                params.width = maxWidth.toInt()
                val outgoParams = outgo_progress_iv.layoutParams as ConstraintLayout.LayoutParams
                val outgoWidth = (maxWidth * outgo / income).toInt()
                outgoParams.width = if (outgoWidth < DisplayUtils.dp2px(5f)) DisplayUtils.dp2px(5f) else outgoWidth
            }
        }
    }

    private fun initOutgoTrend(billAnalyze: BillAnalyze) {
        day_max_tv.text = billAnalyze.outAmtMax.toString()
        day_average_tv.text = billAnalyze.outAmtAve.toString()
        month_outgo_tv.text = billAnalyze.monthOutAmt.toString()

        val entries = arrayListOf<Entry>()
        // Each x value is the index into trendList, which is what lets the axis formatter map a
        // position back to its createDate.
        for (i in billAnalyze.trendList.indices) {
            val entry = Entry(i.toFloat(), billAnalyze.trendList[i].outAmt.toFloat())
            entries.add(entry)
        }
        // A null label is used because the legend is turned off further down.
        val lineDataSet = LineDataSet(entries, null)
        lineDataSet.apply {
            mode = LineDataSet.Mode.HORIZONTAL_BEZIER
            color = Color.parseColor("#FE8500")
            lineWidth = 2.5f
            highLightColor = Color.parseColor("#E0E5EA")
            highlightLineWidth = 0.8f
            enableDashedHighlightLine(DisplayUtils.dp2px(4.5f).toFloat(), DisplayUtils.dp2px(4.5f).toFloat(), 0f)
            setDrawValues(false)
            setDrawCircles(false)
        }
        val lineData = LineData(lineDataSet)
        line_chart.data = lineData

        val xAxis = line_chart.xAxis
        // Forces exactly seven evenly spaced labels across the data range. With 31 days, x runs
        // from 0 to 30, so labels fall at 0, 5, 10 and so on up to 30.
        xAxis.setLabelCount(7, true)
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                // toInt() truncates, so a fractional label position shows the date of the day just
                // before it.
                return billAnalyze.trendList[value.toInt()].createDate
            }
        }
        xAxis.setDrawGridLines(false)
        xAxis.axisLineColor = Color.parseColor("#E5ECF3")
        xAxis.axisLineWidth = 1f

        val axisLeft = line_chart.axisLeft
        axisLeft.isEnabled = false
        // This leaves 50% headroom above the highest day, so a max of 200 sets the top to 300.
        // When the max is zero or negative, only the minimum is pinned, at 0, so a month of zero
        // days draws its line along the bottom.
        if (billAnalyze.outAmtMax.toFloat() > 0) {
            axisLeft.axisMaximum = billAnalyze.outAmtMax.toFloat() * 1.5f
        } else {
            axisLeft.axisMinimum = 0f
        }
        line_chart.axisRight.isEnabled = false
        // Extra side padding so the first and last date labels are not clipped.
        line_chart.extraLeftOffset = 20f
        line_chart.extraRightOffset = 20f
        // The marker appears over the highlighted point when the user touches the line.
        line_chart.marker = OutgoTrendMarkerView(this)
        line_chart.description = null
        line_chart.legend.isEnabled = false
        // Scrolling and scaling are disabled, so the whole month always stays in view.
        line_chart.disableScroll()
        line_chart.setScaleEnabled(false)
        // Animates 900 ms along x and 500 ms along y, after which invalidate redraws the chart
        // with the new data.
        line_chart.animateXY(900, 500)
        line_chart.invalidate()
    }

    private fun initOutCategory(billAnalyze: BillAnalyze) {
        val list = billAnalyze.pieChartList
        // A null or empty list returns before the no-data text or the pie layout is touched, so
        // their visibility stays as the layout left it.
        if (list.isNullOrEmpty()) {
            return
        }
        no_data_tv.visibility = View.GONE
        pie_chart_layout.visibility = View.VISIBLE

        outgo_recycler_view.layoutManager = LinearLayoutManager(this)
        // The list beside the pie reuses the same category list, so row i matches slice i and its
        // color.
        outgo_recycler_view.adapter = OutgoCategoryAdapter(list)
        
        val entries = arrayListOf<PieEntry>()
        val colors = arrayListOf<Int>()
        for (i in list.indices) {
            // Slice size comes from each category's rate, and the pie shares the circle by each
            // value's part of the total.
            entries.add(PieEntry(list[i].rate.toFloat()))
            // Cycles through the palette, so with a palette of n colors the item at index n reuses
            // the first color.
            val index = i % DrameNixUtils.OUTGO_CATEGORY_COLORS.size
            colors.add(DrameNixUtils.OUTGO_CATEGORY_COLORS[index])
        }
        val dataSet = PieDataSet(entries, null)
        dataSet.apply {
            setColors(colors)
            setDrawValues(false)
            sliceSpace = 1.1f
            // A zero shift keeps a tapped slice from moving out of the circle, and no values are
            // drawn on the slices.
            selectionShift = 0f
        }
        val pieData = PieData(dataSet)
        pie_chart.data = pieData
        pie_chart.isDrawHoleEnabled = false
        pie_chart.legend.isEnabled = false
        pie_chart.description = null
        pie_chart.isRotationEnabled = false
        pie_chart.animateY(700)
        pie_chart.invalidate()
    }

}
