/*
 * Shows one year's bill summary: the year comes from the launching intent, the view model is asked
 * for it, and one observer fills the balance, income and outgo totals and a list of month rows.
 * Tapping the title opens a year-only picker whose confirm callback stores the new year, retitles
 * the screen and reloads through the same observer. Tapping a month row opens the analysis screen
 * for that year and month.
 */
package com.dramenix.manager.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.TimePickerView
import com.dramenix.manager.R
import com.dramenix.manager.adapter.YearBillAdapter
import com.dramenix.manager.base.BaseActivity
import com.dramenix.manager.bean.YearBill
import com.dramenix.manager.utils.DisplayUtils
import com.dramenix.manager.utils.DrameNixUtils
import com.dramenix.manager.viewmodel.YearBillViewModel
import java.util.Calendar

class YearBillListActivity : BaseActivity() {

    private val adapter = YearBillAdapter(arrayListOf())
    private var timePickerView: TimePickerView? = null
    private var currentYear: Int? = null
    private val yearBillViewModel: YearBillViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_year_bill_list)

        // If the extra is absent, the year from Calendar is used, so currentYear is non-null from
        // here on and the later !! uses depend on that.
        currentYear = intent.getIntExtra(YEAR, Calendar.getInstance().get(Calendar.YEAR))

        findViewById<TextView>(R.id.title_tv).also {
            setTitle("${currentYear}年账单")
            it.compoundDrawablePadding = DisplayUtils.dp2px(4f)
            // The icon goes in the right-hand slot, so it trails the title text, and the whole
            // title acts as the picker trigger.
            it.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.year_down_icon, 0)
            it.setOnClickListener {
                showTimePicker()
            }
        }

        // Codes 2 and 3 both show the message and send the user to log in again; code 0 with null
        // data leaves the screen unchanged.
        yearBillViewModel.yearBillResult.observe(this) {
            when (it.code) {
                2, 3 -> {
                    DrameNixUtils.showToast(this, it.msg)
                    DrameNixUtils.reLogin(this)
                }
                0 -> {
                    val data = it.data
                    if (data != null) {
                        findViewById<TextView>(R.id.balance_tv).text = data.balanceYearAmt.toString()
                        findViewById<TextView>(R.id.income_tv).text = data.inYearAmt.toString()
                        findViewById<TextView>(R.id.outgo_tv).text = data.outYearAmt.toString()

                        // Replaces the whole list rather than appending, so a newly picked year
                        // shows only its own months.
                        adapter.setNewInstance(data.billMonthList?.toMutableList())

                        // The empty view is attached after each successful load, so an empty month
                        // list shows it instead of a blank area.
                        setEmptyView()
                    }
                }
                else -> {
                    DrameNixUtils.showToast(this, it.msg)
                }
            }
        }

        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter

        adapter.setOnItemClickListener { adapter, _, position ->
            BillAnalyzeActivity.startActivity(this, currentYear!!, (adapter.getItem(position) as YearBill).monthValue)
        }

        getYearBillList()
    }

    private fun getYearBillList() {
        yearBillViewModel.getYearBillList(currentYear)
    }

    private fun setEmptyView() {
        layoutInflater.inflate(R.layout.empty_view_year_bill, null).run {
            adapter.setEmptyView(this)
        }
    }

    private fun showTimePicker() {
        // The picker is built only on first open and reused afterwards, so its starting date is
        // read from currentYear just once.
        if (timePickerView == null) {
            //时间选择器
            val selectedDate = Calendar.getInstance()
            // Only the year matters because setType below enables just the first, year, column.
            selectedDate.set(currentYear!!, 1, 1)
            timePickerView = TimePickerBuilder(this
            ) { date, _ ->//选中事件回调
                Calendar.getInstance().also {
                    it.time = date
                    currentYear = it.get(Calendar.YEAR)
                    setTitle("${currentYear}年账单")

                    getYearBillList()
                }
            }
                .setLayoutRes(R.layout.custom_time_picker_view2) { v ->
                    //布局
                    v.findViewById<TextView>(R.id.cancel_tv).setOnClickListener {
                        timePickerView?.dismiss()
                    }

                    v.findViewById<TextView>(R.id.sure_tv).setOnClickListener {
                        timePickerView?.returnData()
                        timePickerView?.dismiss()
                    }

                    v.findViewById<TextView>(R.id.title_tv).text = "选择年"
                }
                .setBgColor(Color.TRANSPARENT)
                .setLineSpacingMultiplier(3.4f)
                .setType(booleanArrayOf(true, false, false, false, false, false))
                .setContentTextSize(15)
                .setDate(selectedDate)
                .build()
        }

        timePickerView?.show()
    }

    companion object {
        private const val YEAR = "year"
        fun startActivity(context: Context?, year: Int?) {
            context?.startActivity(Intent(context, YearBillListActivity::class.java).apply {
                putExtra(YEAR, year)
            })
        }
    }

}
