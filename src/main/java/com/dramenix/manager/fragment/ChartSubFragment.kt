/*
 * Shows a bill summary for a year, month or week: totals, a bar trend chart, a category pie chart
 * and a ranking list. Every load goes through chartViewModel.getChart with the current dateType,
 * type, year, month and weekOfYear, and the single chartResult observer fills all views from the
 * reply. That reply also stores the date-range list for the current dateType, which the subtitle
 * picker needs before it can open. Tab clicks, picker selections and the "ev_refresh_bill" event
 * each issue a new request, and the observer redraws everything.
 */
package com.dramenix.manager.fragment

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.jeremyliao.liveeventbus.LiveEventBus
import com.dramenix.manager.R
import com.dramenix.manager.adapter.ChartOutgoRankingAdapter
import com.dramenix.manager.base.BaseFragment
import com.dramenix.manager.bean.ChartMonth
import com.dramenix.manager.bean.ChartRequest
import com.dramenix.manager.bean.ChartYear
import com.dramenix.manager.bean.CustomPieEntry
import com.dramenix.manager.bean.PieChartBean
import com.dramenix.manager.bean.TrendChartBean
import com.dramenix.manager.bean.WeekOfYear
import com.dramenix.manager.utils.DrameNixUtils
import com.dramenix.manager.view.EmptyDialog
import com.dramenix.manager.view.OutgoTrendMarkerView
import com.dramenix.manager.viewmodel.ChartViewModel
import kotlinx.android.synthetic.main.fragment_chart_sub.*
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * 年月周图表
 * */
class ChartSubFragment : BaseFragment() {
    /**
     * 1 selects the year view, 2 the month view, and any other value the week view; the default is
     * replaced in onViewCreated by the argument from getInstance.
     */
    private var dateType: Int = 3
    /**
     * 2 labels everything 支出, and any other value labels it 收入; only the two tab clicks change it,
     * switching between 1 and 2.
     */
    private var type: Int = 2
    private val chartViewModel: ChartViewModel by viewModels()

    /**
     * Stays null until a successful reply arrives in the year view, so the year picker cannot open
     * before data has loaded.
     */
    private var yearList: MutableList<ChartYear>? = null
    /**
     * Stays null until a picker choice sets it and is sent as-is in every request, so the first
     * request carries null year, month and week.
     */
    private var year: Int? = null
    private var yearPickerView: OptionsPickerView<ChartYear>? = null

    /**
     * Filled only from replies in the month view; it backs the month picker.
     */
    private var monthList: MutableList<ChartMonth>? = null
    private var month: Int? = null
    private var monthPickerView: OptionsPickerView<ChartMonth>? = null

    /**
     * Filled only from replies in the week view; it backs the week picker.
     */
    private var weekList: MutableList<WeekOfYear>? = null
    /**
     * Set by the week picker, together with year; month is left unchanged.
     */
    private var weekOfYear: Int? = null
    private var weekPickerView: OptionsPickerView<WeekOfYear>? = null

    /**
     * Rebuilt from scratch for every successful reply.
     */
    private var outgoRankingAdapter: ChartOutgoRankingAdapter? = null

    companion object {
        private const val DATE_TYPE = "date_type"

        /**
         * The date type travels in the arguments Bundle under DATE_TYPE and is read back with
         * requireArguments. An instance created without these arguments therefore throws in
         * onViewCreated.
         */
        fun getInstance(dateType: Int = 3): ChartSubFragment {
            return ChartSubFragment().apply {
                val bundle = Bundle()
                bundle.putInt(DATE_TYPE, dateType)
                arguments = bundle
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_chart_sub, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Read before the click handlers and refreshUI run, because all of them branch on
        // dateType.
        dateType = requireArguments().getInt(DATE_TYPE)

        // Only a switch from 1 to 2 changes type, but refreshUI runs on every tap, so tapping the
        // tab that is already selected still triggers a reload.
        DrameNixUtils.setViewClickEvent(outgo_tv) {
            if (type == 1) {
                type = 2
            }
            refreshUI()
        }
        DrameNixUtils.setViewClickEvent(income_tv) {
            if (type == 2) {
                type = 1
            }
            refreshUI()
        }
        // Opens the picker that matches dateType, and only once a reply has filled its list;
        // otherwise the tap does nothing.
        DrameNixUtils.setViewClickEvent(sub_title_tv) {
            when (dateType) {
                1 -> {
                    if (yearList != null) {
                        showYearPickerView()
                    }
                }
                2 -> {
                    if (monthList != null) {
                        showMonthPickerView()
                    }
                }
                else -> {
                    if (weekList != null) {
                        showWeekPickerView()
                    }
                }
            }
        }
        // Codes 2 and 3 show the message and send the user to log in again. Code 0 fills the views
        // only when data is non-null, and a null payload changes nothing. Every other code only
        // shows the message.
        chartViewModel.chartResult.observe(viewLifecycleOwner, { responseWrapper ->
            when (responseWrapper.code) {
                2, 3 -> {
                    showShortToast(responseWrapper.msg)
                    DrameNixUtils.reLogin(activity)
                }
                0 -> {
                    val responseData = responseWrapper.data
                    if (responseData != null) {
                        // The down-arrow icon is added only while the subtitle is still empty,
                        // which is on the first filled reply; later replies keep it.
                        if (sub_title_tv.text.toString().isEmpty()) {
                            sub_title_tv.setCompoundDrawablesWithIntrinsicBounds(
                                0,
                                0,
                                R.mipmap.moment_bill_down_icon,
                                0
                            )
                        }
                        sub_title_tv.text = responseData.dateShowName
                        outgo_count_tv.text = responseData.totalNum.toString()
                        total_amount_tv.text = responseData.totalAmt.toString()
                        // The average appears only when it is positive. The week view (3) prefixes
                        // 日均 and the month view (2) prefixes 月均, while the year view shows
                        // nothing. For example, 12.5 in the week view becomes "日均¥12.5".
                        if (responseData.trendAveAmt.toDouble() > 0) {
                            average_tv.text = when (dateType) {
                                3 -> {
                                    "日均¥${responseData.trendAveAmt}"
                                }
                                2 -> {
                                    "月均¥${responseData.trendAveAmt}"
                                }
                                else -> {
                                    ""
                                }
                            }
                        } else {
                            average_tv.text = ""
                        }
                        initTrendChart(responseData.trendList)
                        initOutCategory(responseData.pieChartList)
                        // Besides choosing the title, each branch replaces the stored range list
                        // for the current view, which the picker reads when it next opens.
                        val rankingTitle: String = when (dateType) {
                            1 -> {
                                yearList = responseData.dateRangeVO.yearList.toMutableList()
                                "年" + (if (type == 2) "支出" else "收入") + "排行榜"
                            }
                            2 -> {
                                monthList = responseData.dateRangeVO.monthList.toMutableList()
                                "月" + (if (type == 2) "支出" else "收入") + "排行榜"
                            }
                            else -> {
                                weekList = responseData.dateRangeVO.weekList.toMutableList()
                                "周" + (if (type == 2) "支出" else "收入") + "排行榜"
                            }
                        }
                        // The third argument is the rate of the first ranked item, or null when
                        // the list is empty.
                        outgoRankingAdapter = ChartOutgoRankingAdapter(
                            responseData.itemRankList.toMutableList(),
                            rankingTitle,
                            if (responseData.itemRankList != null && responseData.itemRankList.isNotEmpty()) responseData.itemRankList[0].rate else null
                        )
                        // A new empty view is inflated for each reply and carries the same title
                        // as the list.
                        val emptyView =
                            layoutInflater.inflate(R.layout.empty_view_outgo_ranking, null)
                        emptyView.findViewById<TextView>(R.id.title_tv).text = rankingTitle
                        outgoRankingAdapter?.setEmptyView(emptyView)
                        // The layout manager and adapter are replaced on every reply instead of
                        // being updated in place.
                        ranking_recycler_view.layoutManager = LinearLayoutManager(context)
                        ranking_recycler_view.adapter = outgoRankingAdapter
                    }
                }
                else -> {
                    showShortToast(responseWrapper.msg)
                }
            }
        })

        // Set before the first reply, so the chart's no-data text is already styled while loading.
        bar_chart.setNoDataTextColor(Color.WHITE)

        // Runs after the observer is registered; it sets the tab styles and labels and issues the
        // first request.
        refreshUI()

        // The event's value is ignored. Any post reloads the current selection without calling
        // refreshUI, so labels and tabs stay as they are.
        LiveEventBus.get<Boolean>("ev_refresh_bill").observe(viewLifecycleOwner, {
            chartViewModel.getChart(ChartRequest(dateType, type, year, month, weekOfYear))
        })
    }

    /**
     * 趋势图表
     * */
    private fun initTrendChart(trendList: List<TrendChartBean>) {
        // One bar is created per trend item, with x as the list index and y as the amount. For
        // example, amounts 10, 0 and 25 become bars at x 0, 1 and 2.
        val entryList: MutableList<BarEntry> = mutableListOf()
        for (i in trendList.indices) {
            entryList.add(BarEntry(i.toFloat(), trendList[i].amt.toFloat()))
        }
        val barDataSet = BarDataSet(entryList, null)
        barDataSet.setDrawValues(false)
        barDataSet.color = Color.parseColor("#FE8500")
        barDataSet.highLightColor = Color.parseColor("#FFE4C5")
        val barData = BarData(barDataSet)
        // The bar width fraction depends on the view: 0.45 for year, 0.6 for month and 0.3 for
        // week.
        barData.barWidth = when (dateType) {
            1 -> {
                0.45f
            }
            2 -> {
                0.6f
            }
            else -> {
                0.3f
            }
        }
        bar_chart.data = barData
        val xAxis = bar_chart.xAxis
        // At most 12 labels are drawn. With 30 items the count is forced to exactly 12 evenly
        // spaced labels, while with 7 items 7 labels are requested and not forced.
        xAxis.setLabelCount(
            if (trendList.size > 12) 12 else trendList.size,
            trendList.size > 12
        )
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawGridLines(false)
        xAxis.axisLineColor = Color.parseColor("#FE8500")
        xAxis.axisLineWidth = 1f

        // Maps each x value back to the date of the item at that index in this call's trendList;
        // any index outside the list, or any other failure, yields an empty label.
        xAxis.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                return try {
                    trendList[value.toInt()].date
                } catch (e: Exception) {
                    ""
                }
            }
        }

        val leftAxis = bar_chart.axisLeft
        // Bars start from zero even though the axis itself is hidden.
        leftAxis.axisMinimum = 0f
        leftAxis.isEnabled = false

        val yRightAxis = bar_chart.axisRight
        yRightAxis.isEnabled = false

        bar_chart.extraTopOffset = 30f
        bar_chart.extraLeftOffset = 20f
        bar_chart.extraRightOffset = 20f
        bar_chart.description = null
        bar_chart.legend.isEnabled = false
        bar_chart.isScaleEnabled = false
        // A new marker view is created for every redraw.
        bar_chart.marker = OutgoTrendMarkerView(requireContext(), true)
        bar_chart.animateY(600, Easing.EaseInBack)
        // Passing data set index -1 clears any highlight left over from the previous data.
        bar_chart.highlightValue(0f, -1)
        bar_chart.invalidate()
    }

    /**
     * 分类图表
     * */
    private fun initOutCategory(pieChartList: List<PieChartBean>?) {
        // With no categories the chart is hidden rather than cleared, and only the no-data text is
        // shown.
        if (pieChartList.isNullOrEmpty()) {
            no_data_tv.visibility = View.VISIBLE
            pie_chart.visibility = View.GONE
        } else {
            no_data_tv.visibility = View.GONE
            pie_chart.visibility = View.VISIBLE
            val entryList: MutableList<PieEntry> = mutableListOf()
            val colorList: MutableList<Int> = mutableListOf()
            for (i in pieChartList.indices) {
                // rate is a fraction that is scaled to a percentage, e.g. 0.253 becomes 25.3 and
                // 0.2536 becomes 25.4 (half-up).
                entryList.add(
                    CustomPieEntry(
                        pieChartList[i].rate.multiply(
                            BigDecimal(100)
                        ).setScale(1, RoundingMode.HALF_UP).toFloat(),
                        pieChartList[i].name
                    )
                )
                // Colors cycle through the palette by index modulo its size, so slices past the
                // palette length reuse colors from the start.
                colorList.add(DrameNixUtils.OUTGO_CATEGORY_COLORS[i % DrameNixUtils.OUTGO_CATEGORY_COLORS.size])
            }
            val pieDataSet = PieDataSet(entryList, null)
            pieDataSet.colors = colorList
            pieDataSet.setDrawValues(true)
            pieDataSet.sliceSpace = 1.1f
            pieDataSet.selectionShift = 3.5f
            pieDataSet.valueLinePart1OffsetPercentage = 100f
            pieDataSet.valueLinePart1Length = 0.8f
            pieDataSet.valueLinePart2Length = 0.8f
            pieDataSet.valueLineColor = Color.parseColor("#FE8500")
            // Both the percentage and the name are drawn outside their slice, joined by value
            // lines in the slice color.
            pieDataSet.yValuePosition = PieDataSet.ValuePosition.OUTSIDE_SLICE
            pieDataSet.xValuePosition = PieDataSet.ValuePosition.OUTSIDE_SLICE
            pieDataSet.valueTextSize = 10f
            pieDataSet.valueTextColor = Color.parseColor("#333333")
            pieDataSet.valueFormatter = ChartValueFormatter()
            pieDataSet.isUsingSliceColorAsValueLineColor = true

            // h.x is the index of the selected slice. Only that entry gets isShow true and all
            // others false, while clearing the selection sets every entry to false. The casts hold
            // because every entry built above is a CustomPieEntry.
            pie_chart.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
                override fun onValueSelected(e: Entry, h: Highlight) {
                    for (i in (0 until pieDataSet.entryCount)) {
                        (pieDataSet.getEntryForIndex(i) as CustomPieEntry).isShow = i == h.x.toInt()
                    }
                }

                override fun onNothingSelected() {
                    for (i in (0 until pieDataSet.entryCount)) {
                        (pieDataSet.getEntryForIndex(i) as CustomPieEntry).isShow = false
                    }
                }
            })

            pie_chart.data = PieData(pieDataSet)
            pie_chart.isDrawHoleEnabled = false
            pie_chart.legend.isEnabled = false
            pie_chart.description = null
            pie_chart.isRotationEnabled = false
            pie_chart.extraTopOffset = 9f
            pie_chart.extraBottomOffset = 9f
            pie_chart.animateY(700)
            // This first clears any old highlight. The delayed call then highlights the first
            // slice once the 700 ms animation has finished, which also fires the listener above,
            // and ?. skips it if the view is no longer available.
            pie_chart.highlightValue(0f, -1)
            pie_chart.invalidate()
            Handler(Looper.getMainLooper()).postDelayed({
                pie_chart?.highlightValue(0F, 0)
            }, 700)
        }
    }

    /**
     * 周选择
     * */
    private fun showWeekPickerView() {
        // The empty dialog is shown first so its window's decor view can host the picker;
        // dismissing the picker also dismisses the dialog.
        val dialog = EmptyDialog(requireContext())
        dialog.show()
        weekPickerView =
            OptionsPickerBuilder(context, OnOptionsSelectListener { options1, _, _, _ ->
                weekOfYear = weekList!![options1].weekOfYear
                year = weekList!![options1].year
                chartViewModel.getChart(ChartRequest(dateType, type, year, month, weekOfYear))
            }).setLayoutRes(R.layout.custom_options_picker_view) { v ->
                v.findViewById<TextView>(R.id.cancel_tv).setOnClickListener {
                    weekPickerView?.dismiss()
                }
                v.findViewById<TextView>(R.id.sure_tv).setOnClickListener {
                    // returnData fires the select listener above with the current wheel position,
                    // and the picker is dismissed afterwards.
                    weekPickerView?.returnData()
                    weekPickerView?.dismiss()
                }
                v.findViewById<TextView>(R.id.title_tv).text = "选择年周"
            }
                .setLineSpacingMultiplier(3.4f)
                .setContentTextSize(15)
                .setDecorView(dialog.window?.decorView as? ViewGroup)
                .build()
        weekPickerView?.setOnDismissListener {
            dialog.dismiss()
        }
        weekPickerView?.setPicker(weekList)
        // The wheel starts on the last item unless an item's showName equals the current subtitle.
        // For example, with 52 weeks and no match it starts at index 51.
        var index = weekList!!.size - 1
        for (i in (0 until weekList!!.size)) {
            if (weekList!![i].showName == sub_title_tv.text.toString()) {
                index = i
                break
            }
        }
        weekPickerView?.setSelectOptions(index)
        weekPickerView?.show()
    }

    /**
     * 月份选择
     * */
    private fun showMonthPickerView() {
        val dialog = EmptyDialog(requireContext())
        dialog.show()
        monthPickerView =
            OptionsPickerBuilder(context, OnOptionsSelectListener { options1, _, _, _ ->
                month = monthList!![options1].month
                year = monthList!![options1].year
                chartViewModel.getChart(ChartRequest(dateType, type, year, month, weekOfYear))
            }).setLayoutRes(R.layout.custom_options_picker_view) { v ->
                v.findViewById<TextView>(R.id.cancel_tv).setOnClickListener {
                    monthPickerView?.dismiss()
                }
                v.findViewById<TextView>(R.id.sure_tv).setOnClickListener {
                    monthPickerView?.returnData()
                    monthPickerView?.dismiss()
                }
            }
                .setLineSpacingMultiplier(3.4f)
                .setContentTextSize(15)
                .setDecorView(dialog.window?.decorView as? ViewGroup)
                .build()
        monthPickerView?.setOnDismissListener {
            dialog.dismiss()
        }
        monthPickerView?.setPicker(monthList)
        // Preselects the item whose showName matches the subtitle, or the last item when none
        // matches.
        var index = monthList!!.size - 1
        for (i in (0 until monthList!!.size)) {
            if (monthList!![i].showName == sub_title_tv.text.toString()) {
                index = i
                break
            }
        }
        monthPickerView?.setSelectOptions(index)
        monthPickerView?.show()
    }

    /**
     * 年份选择
     * */
    private fun showYearPickerView() {
        val dialog = EmptyDialog(requireContext())
        dialog.show()
        yearPickerView =
            OptionsPickerBuilder(context, OnOptionsSelectListener { options1, _, _, _ ->
                year = yearList!![options1].year
                chartViewModel.getChart(ChartRequest(dateType, type, year, month, weekOfYear))
            }).setLayoutRes(R.layout.custom_options_picker_view) { v ->
                v.findViewById<TextView>(R.id.cancel_tv).setOnClickListener {
                    yearPickerView?.dismiss()
                }
                v.findViewById<TextView>(R.id.sure_tv).setOnClickListener {
                    yearPickerView?.returnData()
                    yearPickerView?.dismiss()
                }
                v.findViewById<TextView>(R.id.title_tv).text = "选择年"
            }
                .setLineSpacingMultiplier(3.4f)
                .setContentTextSize(15)
                .setDecorView(dialog.window?.decorView as? ViewGroup)
                .build()
        yearPickerView?.setOnDismissListener {
            dialog.dismiss()
        }
        yearPickerView?.setPicker(yearList)
        // Preselects the entry shown in the subtitle, and falls back to the last year when none
        // matches.
        var index = yearList!!.size - 1
        for (i in (0 until yearList!!.size)) {
            if (yearList!![i].showName == sub_title_tv.text.toString()) {
                index = i
                break
            }
        }
        yearPickerView?.setSelectOptions(index)
        yearPickerView?.show()
    }

    /**
     * Restyles the two tabs, updates the count and chart titles for the current type and dateType,
     * and then reloads.
     */
    private fun refreshUI() {
        if (type == 2) {
            outgo_tv.setBackgroundResource(R.drawable.orange_gradient_corner9)
            outgo_tv.setTextColor(Color.WHITE)
            income_tv.setBackgroundResource(R.drawable.white_corner9)
            income_tv.setTextColor(Color.parseColor("#333333"))
            outgo_count.text = "总支出(笔)"
        } else {
            income_tv.setBackgroundResource(R.drawable.orange_gradient_corner9)
            income_tv.setTextColor(Color.WHITE)
            outgo_tv.setBackgroundResource(R.drawable.white_corner9)
            outgo_tv.setTextColor(Color.parseColor("#333333"))
            outgo_count.text = "总收入(笔)"
        }

        val title = if (type == 2) "支出" else "收入"
        when (dateType) {
            1 -> {
                outgo_trend_tv.text = "年${title}趋势图"
                outgo_category_tv.text = "年${title}分类图"
            }
            2 -> {
                outgo_trend_tv.text = "月${title}趋势图"
                outgo_category_tv.text = "月${title}分类图"
            }
            else -> {
                outgo_trend_tv.text = "周${title}趋势图"
                outgo_category_tv.text = "周${title}分类图"
            }
        }
        // Sends the current selection; a field no picker has set is sent as null.
        chartViewModel.getChart(ChartRequest(dateType, type, year, month, weekOfYear))
    }

    inner class ChartValueFormatter : ValueFormatter() {
        override fun getPieLabel(value: Float, pieEntry: PieEntry): String {
            // The label and value are joined with no separator. For example, label "A" with value
            // 25.3 gives "A25.3%".
            return pieEntry.label + value + "%"
        }
    }
}
