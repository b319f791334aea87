/*
 * Shows one month's bill summary (year, month, income, expenditure and book name) above that
 * month's bill list, with controls to pick another month, mask the amounts and open related
 * screens. onCreateView wires the views through initView, observes
 * HomeBillViewModel.homeBillResult and then asks for data. Results with code 0 fill the header and
 * the adapter. The year and month fields start null and are set together, either from each
 * successful response or from the time picker. Every reload passes them back to the view model,
 * and screen launches fall back to the current calendar year and month while they are null.
 */
package com.dramenix.manager.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.TimePickerView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.dramenix.manager.R
import com.dramenix.manager.activity.AssetManagerActivity
import com.dramenix.manager.activity.BudgetActivity
import com.dramenix.manager.activity.MainPageActivity
import com.dramenix.manager.activity.YearBillListActivity
import com.dramenix.manager.adapter.MonthBillAdapter
import com.dramenix.manager.base.BaseFragment
import com.dramenix.manager.bean.HomeBillResponse
import com.dramenix.manager.bean.MonthBill
import com.dramenix.manager.utils.BarUtils
import com.dramenix.manager.utils.DrameNixUtils
import com.dramenix.manager.utils.SPUtils
import com.dramenix.manager.viewmodel.HomeBillViewModel

import java.util.Calendar

class DetailFragment : BaseFragment() {

    private lateinit var adapter: MonthBillAdapter

    private lateinit var yearTv: TextView

    private lateinit var monthTv: TextView

    private lateinit var incomeTv: TextView

    private lateinit var expenditureTv: TextView

    private lateinit var bookNameTv: TextView

    private lateinit var titleTv: TextView

    /**
     * Last successful response, kept so the eye toggle can re-render the amounts without a new
     * request.
     */
    private var homeBillResponse: HomeBillResponse? = null

    private var list: MutableList<MonthBill>? = null

    private var showAmount = true

    /**
     * Ensures the empty view is inflated and handed to the adapter only once per fragment
     * instance.
     */
    private var hasSetEmptyView = false

    /**
     * Null until the first successful response or picker choice, and always assigned together with
     * month.
     */
    private var year: Int? = null

    private var month: Int? = null

    /**
     * Built lazily on the first showTimePicker call and reused after that.
     */
    private var timePickerView: TimePickerView? = null

    private val homeBillViewModel: HomeBillViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_detail, container, false)
        val topLayout: ConstraintLayout = view.findViewById(R.id.top_layout)
        // Pads the header by the status bar height so its content starts below the status bar.
        topLayout.setPadding(0, BarUtils.getStatusBarHeight(), 0, 0)
        val recyclerView = view.findViewById<RecyclerView>(R.id.bill_rv)
        // The adapter starts with the current list field, which is null until a response arrives.
        adapter = MonthBillAdapter(list)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter

        // Must run before the observer below, because the observer writes to the lateinit
        // TextViews assigned in initView.
        initView(view)

        homeBillViewModel.homeBillResult.observe(viewLifecycleOwner) { wrapper ->
            when (wrapper.code) {
                0 -> {
                    // Inside run, this is the response, so the fragment's own year and month need
                    // the this@DetailFragment label to avoid shadowing.
                    wrapper.data?.run {
                        homeBillResponse = this
                        this@DetailFragment.year = this.year
                        this@DetailFragment.month = this.month
                        yearTv.text = "${this.year}年"
                        // Pads single-digit months, so 3 becomes "03" while 11 stays "11".
                        var monthText: String = this.month.toString()
                        if (monthText.length == 1) {
                            monthText = "0$monthText"
                        }
                        monthTv.text = "${monthText}月"
                        incomeTv.text =
                            if (showAmount) DrameNixUtils.formatAmount(this.inMonthAmt.toDouble()) else "*****"
                        expenditureTv.text =
                            if (showAmount) DrameNixUtils.formatAmount(this.outMonthAmt.toDouble()) else "*****"
                        bookNameTv.text = this.bookName
                    }
                    // Replaces the list with a mutable copy of the response list, which is null
                    // when data or its list is null.
                    list = wrapper.data?.list?.toMutableList()
                    adapter.setNewInstance(list)
                    setEmptyView()
                }
                // Codes 2 and 3 show the message and also hand off to DrameNixUtils.reLogin.
                2, 3 -> {
                    showShortToast(wrapper.msg)
                    DrameNixUtils.reLogin(activity)
                }
                else -> {
                    showShortToast(wrapper.msg)
                }
            }
        }
        // The first request passes whatever year and month are held, which are null on a fresh
        // fragment.
        getHomeBill()
        return view
    }

    /**
     * Public entry point that reloads with the currently held year and month.
     */
    fun getHomeBill() {
        homeBillViewModel.getHomeBill(year, month)
    }

    private fun initView(view: View) {
        // Reads the persisted masking choice, defaulting to true (amounts shown).
        showAmount = SPUtils.get(context, "sp_show_amount", true) as Boolean
        yearTv = view.findViewById(R.id.year_tv)
        monthTv = view.findViewById(R.id.month_tv)
        incomeTv = view.findViewById(R.id.income_tv)
        expenditureTv = view.findViewById(R.id.expenditure_tv)
        bookNameTv = view.findViewById(R.id.book_name)
        titleTv = view.findViewById(R.id.detail_title_tv)
        yearTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.month_down_icon, 0)
        val calendar = Calendar.getInstance()
        yearTv.text = "${calendar.get(Calendar.YEAR)}年"
        // Calendar.MONTH is zero-based, so one is added before padding. The header shows today's
        // month until a response replaces it.
        var monthText: String = (calendar.get(Calendar.MONTH) + 1).toString()
        if (monthText.length == 1) {
            monthText = "0$monthText"
        }
        monthTv.text = monthText + "月"
        titleTv.setCompoundDrawablesWithIntrinsicBounds(
            0, 0, if (showAmount)
                R.mipmap.eye_open_icon else R.mipmap.eye_close_icon, 0
        )
        // Masks the amounts immediately so no real figures appear before the first response.
        if (!showAmount) {
            incomeTv.text = "*****"
            expenditureTv.text = "*****"
        }
        // Flips masking, swaps the eye icon, re-renders both amounts from the cached response and
        // then persists the choice.
        titleTv.setOnClickListener {
            showAmount = !showAmount
            titleTv.setCompoundDrawablesWithIntrinsicBounds(
                0, 0, if (showAmount)
                    R.mipmap.eye_open_icon else R.mipmap.eye_close_icon, 0
            )
            incomeTv.text =
                if (showAmount) DrameNixUtils.formatAmount(homeBillResponse?.inMonthAmt?.toDouble()) else "*****"
            expenditureTv.text =
                if (showAmount) DrameNixUtils.formatAmount(homeBillResponse?.outMonthAmt?.toDouble()) else "*****"

            SPUtils.put(context, "sp_show_amount", showAmount)
        }

        view.findViewById<ConstraintLayout>(R.id.date_layout).setOnClickListener {
            showTimePicker()
        }

        val addBillIcon = view.findViewById<View>(R.id.add_bill_iv)
        DrameNixUtils.setViewClickEvent(addBillIcon) {
            (activity as MainPageActivity).showAddRemarkDialog()
        }
        // Any event posted on "ev_refresh_bill" reloads the selected month, for as long as the
        // view lifecycle is active.
        LiveEventBus.get<Boolean>("ev_refresh_bill")
            .observe(viewLifecycleOwner) {
                homeBillViewModel.getHomeBill(year, month)
            }
        view.findViewById<TextView>(R.id.bill_tv).setOnClickListener {
            // Year may still be null here if no data has loaded yet.
            YearBillListActivity.startActivity(activity, year)
        }
        view.findViewById<TextView>(R.id.budget_tv).setOnClickListener {
            // The budget screen gets the held year and month, or the current ones when nothing is
            // held yet.
            BudgetActivity.startActivity(
                requireActivity(), year
                    ?: Calendar.getInstance().get(Calendar.YEAR),
                month ?: (Calendar.getInstance().get(Calendar.MONTH) + 1)
            )
        }
        view.findViewById<TextView>(R.id.asset_tv).setOnClickListener {
            startActivity(Intent(requireActivity(), AssetManagerActivity::class.java))
        }
    }

    private fun setEmptyView() {
        if (hasSetEmptyView) {
            return
        }
        hasSetEmptyView = true
        // Inflated with no parent, because the adapter takes ownership of it as its empty view.
        val emptyView = layoutInflater.inflate(R.layout.empty_view_home_bill, null)
        val emptyViewTv = emptyView.findViewById<TextView>(R.id.empty_tv)
        emptyViewTv.text = ">点击开始记账<"
        DrameNixUtils.setViewClickEvent(emptyViewTv) {
            (activity as MainPageActivity).showAddRemarkDialog()
        }
        adapter.setEmptyView(emptyView)
    }

    private fun showTimePicker() {
        if (timePickerView == null) {
            // The selection callback stores the picked year and month, updates the header and
            // requests that month. The amounts change only once the response arrives.
            timePickerView =
                TimePickerBuilder(context) { date, _ ->
                    //选中事件回调
                    val calendar = Calendar.getInstance()
                    calendar.time = date
                    year = calendar.get(Calendar.YEAR)
                    month = calendar.get(Calendar.MONTH) + 1
                    yearTv.text = "$year" + "年"
                    var monthText: String = month.toString()
                    if (monthText.length == 1) {
                        monthText = "0$monthText"
                    }
                    monthTv.text = monthText + "月"
                    homeBillViewModel.getHomeBill(year, month)
                }
                    .setLayoutRes(R.layout.custom_time_picker_view2) { v ->
                        v.findViewById<TextView>(R.id.cancel_tv).setOnClickListener {
                            timePickerView?.dismiss()
                        }
                        v.findViewById<TextView>(R.id.sure_tv).setOnClickListener {
                            // returnData triggers the selection callback above; the picker is
                            // dismissed afterwards.
                            timePickerView?.returnData()
                            timePickerView?.dismiss()
                        }
                        v.findViewById<TextView>(R.id.title_tv).text = "选择年月"
                    }
                    .setBgColor(Color.TRANSPARENT)
                    .setLineSpacingMultiplier(3.4f) //设置行间距的倍数
                    .setType(booleanArrayOf(true, true, false, false, false, false))
                    .setContentTextSize(15)
                    .build()
        }
        val calendar = Calendar.getInstance()
        // Preselects day 1 of the held month. If month is 5, index 4 is set. The month!! is only
        // reached when year is set, and the two are always assigned together.
        if (year != null) {
            calendar.set(year!!, month!! - 1, 1)
        }
        timePickerView?.setDate(calendar)
        timePickerView?.show()
    }
}
