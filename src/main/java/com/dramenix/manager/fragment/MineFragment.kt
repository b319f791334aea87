package com.dramenix.manager.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels

import coil.load
import coil.transform.CircleCropTransformation

import com.jeremyliao.liveeventbus.LiveEventBus
import com.dramenix.manager.R
import com.dramenix.manager.activity.BillAnalyzeActivity
import com.dramenix.manager.activity.BudgetActivity
import com.dramenix.manager.activity.LoanCalculateActivity
import com.dramenix.manager.activity.PersonInfoActivity
import com.dramenix.manager.activity.RateConversionActivity
import com.dramenix.manager.activity.SettingActivity
import com.dramenix.manager.base.BaseFragment
import com.dramenix.manager.bean.MineInfoResponse
import com.dramenix.manager.utils.BarUtils
import com.dramenix.manager.utils.DrameNixUtils
import com.dramenix.manager.view.CircleDrawable
import com.dramenix.manager.viewmodel.MineInfoViewModel

import java.util.Calendar

/**
 * Shows the user's profile, a bill summary and the current budget progress, and links to other
 * activities. Data arrives through the view model's result and is reloaded whenever a bill or
 * budget change is posted on the event bus.
 */
class MineFragment : BaseFragment() {

    /**
     * Scoped to this fragment, so its result survives view recreation and is observed again with
     * each new view lifecycle.
     */
    private val mineInfoViewModel by viewModels<MineInfoViewModel>()
    private lateinit var headIv: ImageView
    private lateinit var nameTv: TextView
    private lateinit var billDaysTv: TextView
    private lateinit var billCountsTv: TextView
    private lateinit var billMonthTv: TextView
    private lateinit var incomeTv: TextView
    private lateinit var expenditureTv: TextView
    private lateinit var restTv: TextView

    /**
     * The last successful response; it stays null until the first load with code 0. The bill and
     * budget click handlers read it, so tapping them before then does nothing.
     */
    private var mineInfoResponse: MineInfoResponse? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_mine, container, false)
        val statusBarHeight = BarUtils.getStatusBarHeight()
        // Top padding equal to the status bar height keeps the header content below the status
        // bar.
        view.findViewById<ConstraintLayout>(R.id.top_layout).setPadding(0,statusBarHeight,0,0)
        // The lateinit views must be bound here before onViewCreated, because the observer writes
        // to them.
        initView(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tied to viewLifecycleOwner, so updates stop when the view is destroyed and resume for a
        // recreated view.
        mineInfoViewModel.mineInfoResult.observe(viewLifecycleOwner) {
            // Code 0 is handled as success, while 2 and 3 send the user to log in again. Any other
            // code only shows the message.
            when (it.code) {
                0 -> {
                    it.data?.let { res ->
                        mineInfoResponse = res
                        headIv.load(res.headImgUrl) {
                            transformations(CircleCropTransformation())
                        }
                        nameTv.text = res.nickname
                        billDaysTv.text = res.totalDays.toString()
                        billCountsTv.text = res.totalNum.toString()
                        // The month is zero-padded to two digits, so 3 becomes "03" and 11 stays
                        // "11". This replaces the month that initView filled in from the calendar.
                        var month = res.bill.month.toString()
                        if (month.length == 1) {
                            month = "0$month"
                        }
                        billMonthTv.text = month + "月"
                        incomeTv.text = DrameNixUtils.formatAmount(res.bill.incomes.toDouble())
                        expenditureTv.text = DrameNixUtils.formatAmount(res.bill.outgoings.toDouble())
                        restTv.text = DrameNixUtils.formatAmount(res.bill.balance.toDouble())

                        // Without a budget in the response, the budget views keep their layout
                        // values or whatever an earlier load set.
                        res.budget?.let { budget ->
                            var mon = budget.month.toString()
                            if (mon.length == 1) {
                                mon = "0$mon"
                            }
                            getView()?.findViewById<TextView>(R.id.budget_name_tv)!!.text =
                                "${mon}月总预算"
                            getView()?.findViewById<TextView>(R.id.rest_budget_tv)!!.text =
                                DrameNixUtils.formatAmount(budget.balance.toDouble())
                            getView()?.findViewById<TextView>(R.id.current_budget_tv)!!.text =
                                budget.total.toString()
                            getView()?.findViewById<TextView>(R.id.current_outgo_tv)!!.text =
                                budget.outgoings.toString()
                            val budgetLayout =
                                view.findViewById<ConstraintLayout>(R.id.budget_layout)
                            val noBudgetTv = view.findViewById<TextView>(R.id.no_budget_tv)
                            // The rate is handled as a fraction, where 0.456 means 45.6 percent.
                            val rateValue = budget.rate.toDouble()
                            // A negative rate hides the progress layout and shows the text view instead
                            if (rateValue < 0) {
                                budgetLayout.visibility = View.GONE
                                noBudgetTv.visibility = View.VISIBLE
                            } else {
                                budgetLayout.visibility = View.VISIBLE
                                noBudgetTv.visibility = View.GONE
                            }
                            // toInt truncates toward zero, so 0.456 shows as "45%" and -0.237
                            // shows as "-23%".
                            val rate = (rateValue * 100).toInt()
                            // Red marks a negative rate and amber marks any other rate. The ring
                            // uses this as its foreground over a light grey track.
                            val color = if (rateValue < 0) "#FF6349" else "#FFBB45"
                            getView()?.findViewById<TextView>(R.id.rest_rate_tv)!!.text =
                                "$rate%"
                            val circleDrawable =
                                CircleDrawable(Color.parseColor("#EDEDED"),
                                    Color.parseColor(color))
                            getView()?.findViewById<ImageView>(R.id.progress_iv)!!.setImageDrawable(circleDrawable)
                            // A negative rate draws a full red ring, and other rates fill in
                            // proportion. For example, 0.456 fills just under half.
                            circleDrawable.setRate(if (rateValue < 0) 1f else rateValue.toFloat())
                        }
                    }
                }
                // Codes 2 and 3 show the message and then start the re-login flow for the host
                // activity.
                2, 3 -> {
                    showShortToast(it.msg)
                    DrameNixUtils.reLogin(activity)
                }
                else -> {
                    showShortToast(it.msg)
                }
            }
        }
        // The first load is requested once the observer is registered, so its result updates this
        // view.
        getMineInfo()
        // Both events only trigger a fresh load; their Boolean payloads are ignored.
        LiveEventBus.get<Boolean>("ev_refresh_bill").observe(viewLifecycleOwner) {
            getMineInfo()
        }
        LiveEventBus.get<Boolean>("ev_update_budget").observe(viewLifecycleOwner) {
            getMineInfo()
        }
    }

    /**
     * Public so code outside the fragment can ask for a refresh. Results reach the screen only
     * through the observer set in onViewCreated.
     */
    fun getMineInfo(){
        mineInfoViewModel.getMineInfo()
    }

    private fun initView(view: View) {
        headIv = view.findViewById(R.id.head_iv)
        nameTv = view.findViewById(R.id.name_tv)
        billDaysTv = view.findViewById(R.id.bill_days_tv)
        billCountsTv = view.findViewById(R.id.bill_counts_tv)
        billMonthTv = view.findViewById(R.id.bill_month_tv)
        incomeTv = view.findViewById(R.id.income_tv)
        expenditureTv = view.findViewById(R.id.expenditure_tv)
        restTv = view.findViewById(R.id.rest_tv)
        // Calendar.MONTH is zero-based, so +1 gives the calendar month, for example 0 becomes
        // "01". This label shows until a response replaces it.
        val calendar = Calendar.getInstance()
        var month = (calendar.get(Calendar.MONTH) + 1).toString()
        if (month.length == 1) {
            month = "0$month"
        }
        billMonthTv.text = "${month}月"

        view.findViewById<TextView>(R.id.person_info_tv).setOnClickListener {
            startActivity(Intent(requireActivity(), PersonInfoActivity::class.java))
        }
        view.findViewById<ConstraintLayout>(R.id.bill_layout).setOnClickListener {
            mineInfoResponse?.let {
                // Opens the bill analysis for the year and month of the loaded bill rather than
                // the calendar month.
                BillAnalyzeActivity.startActivity(requireContext(),it.bill.year,it.bill.month)
            }
        }
        view.findViewById<ConstraintLayout>(R.id.budget_layout).setOnClickListener {
            // Does nothing until a load has brought a budget.
            mineInfoResponse?.budget?.let {
                BudgetActivity.startActivity(requireContext(),it.year,it.month)
            }
        }
        // Opens the settings screen with no extras.
        view.findViewById<TextView>(R.id.setting_tv).setOnClickListener {
            startActivity(Intent(requireActivity(), SettingActivity::class.java))
        }
        // This entry and the next both open the same loan calculator with no extras, so they land
        // on the same initial screen.
        view.findViewById<TextView>(R.id.gongjijin_loan_tv).setOnClickListener {
            startActivity(Intent(requireContext(), LoanCalculateActivity::class.java))
        }
        view.findViewById<TextView>(R.id.business_loan_tv).setOnClickListener {
            startActivity(Intent(requireContext(), LoanCalculateActivity::class.java))
        }
        // Opens the rate conversion screen with no extras.
        view.findViewById<TextView>(R.id.rate_conversion_tv).setOnClickListener {
            startActivity(Intent(requireContext(), RateConversionActivity::class.java))
        }
    }
}
