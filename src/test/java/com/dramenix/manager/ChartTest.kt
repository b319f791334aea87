/*
 * Drives the chart tab end to end: each test records bills with Ledger, launches the app signed
 * in, opens the tab and reads the week, month and year pages of its view pager by fragment tag.
 * The helpers reduce a page to its summary row, bar heights, pie entries and shown texts. Expected
 * averages and week titles are worked out from today's date, so the assertions hold on any day.
 */
package com.dramenix.manager

import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.PieChart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.DayOfWeek
import java.time.temporal.IsoFields

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class ChartTest {
    private val today = Ledger.today

    @Before
    fun setUp() {
        // A fresh user for each test, stored before launch, so the app opens signed in with an
        // empty ledger.
        Host.reset()
        Host.signIn()
    }

    /** The chart tab's page at [pos] (week 0, month 1, year 2). */
    private fun page(pos: Int): View = (Host.top as FragmentActivity).supportFragmentManager.findFragmentByTag("chartPage")!!
        .childFragmentManager.findFragmentByTag("android:switcher:${R.id.view_pager}:$pos")!!.requireView()

    private fun texts(v: View): List<String> = Host.views(v).filterIsInstance<TextView>().map { it.text.toString() }.filter { it.isNotBlank() }

    /** Count, total, average and period shown on a page. */
    private fun summary(p: View) = listOf(R.id.outgo_count_tv, R.id.total_amount_tv, R.id.average_tv, R.id.sub_title_tv).map { Host.text(it, p) }

    private fun bars(p: View) = p.findViewById<BarChart>(R.id.bar_chart).data!!.dataSets[0].entries.map { it.y }

    private fun pie(p: View) = p.findViewById<PieChart>(R.id.pie_chart).data!!.dataSets[0].entries.map { "${it.label}${it.value}" }

    /**
     * Weeks are named by the ISO week-based year and week of their Monday, so days around New Year
     * can carry a year other than their calendar year.
     */
    private fun weekName(d: java.time.LocalDate) = d.with(DayOfWeek.MONDAY).let {
        "${it.get(IsoFields.WEEK_BASED_YEAR)}年第${it.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR)}周"
    }

    /**
     * Two places, half up: 42.50 over 3 days gives 14.17.
     */
    private fun avg(total: String, days: Int) = BigDecimal(total).divide(BigDecimal(days), 2, RoundingMode.HALF_UP).toString()

    @Test
    fun chartsShowWeekMonthAndYear() {
        val lastMonth = today.minusMonths(1)
        Ledger.bill("30.50", today, "餐饮")
        Ledger.bill("12", today, "交通")
        Ledger.bill("5000", today, "工资")
        Ledger.bill("100", lastMonth, "购物")
        Host.launch()
        Host.click(R.id.chart_layout)
        val week = page(0)
        // Only this week's two outgoings count, and the average divides by the days so far in the
        // week, with Monday as 1.
        assertEquals(listOf("2", "42.50", "日均¥" + avg("42.50", today.dayOfWeek.value), weekName(today)), summary(week))
        // One bar per weekday, Monday first, with the whole 42.50 on today's bar.
        assertEquals(List(7) { if (it == today.dayOfWeek.value - 1) 42.5f else 0f }, bars(week))
        // Shares are percents to one place: 30.50/42.50 is 71.8 and 12/42.50 is 28.2.
        assertEquals(listOf("餐饮71.8", "交通28.2"), pie(week))
        assertTrue(texts(week).containsAll(listOf("周支出排行榜", "餐饮", "-30.50", "71.8%", "交通", "-12.00", "28.2%")))
        Host.click(R.id.income_tv, week)
        assertEquals(listOf("1", "5000.00"), summary(week).take(2))
        assertTrue(texts(week).containsAll(listOf("总收入(笔)", "周收入排行榜", "工资", "+5000.00", "100.0%")))
        Host.click("月")
        val month = page(1)
        assertEquals(listOf("2", "42.50", "月均¥" + avg("42.50", today.dayOfMonth), "${today.year}年${today.monthValue}月"), summary(month))
        assertEquals(today.lengthOfMonth(), bars(month).size)
        Host.click(R.id.sub_title_tv, month)
        // Here option 0 is last month, the earliest month with a bill, which holds only the 100
        // purchase.
        Ledger.pick(0)
        assertEquals(listOf("1", "100.00", "${lastMonth.year}年${lastMonth.monthValue}月"), summary(month).let { it.take(2) + it[3] })
        assertEquals(listOf("购物100.0"), pie(month))
        Host.click("年")
        val year = page(2)
        // When today is in January, last month's purchase falls in the previous year and drops out
        // of the year's count.
        val count = if (lastMonth.year == today.year) 3 else 2
        assertEquals(listOf("$count", "", "${today.year}年"), summary(year).let { listOf(it[0], it[2], it[3]) })
        assertEquals(12, bars(year).size)
    }

    @Test
    fun emptyPeriodShowsNoData() {
        Host.launch()
        Host.click(R.id.chart_layout)
        val week = page(0)
        assertEquals(listOf("0", "0.00", ""), summary(week).take(3))
        assertEquals(List(7) { 0f }, bars(week))
        // With nothing to show, the pie is hidden in favour of the no-data text, while the ranking
        // title stays.
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(R.id.no_data_tv, R.id.pie_chart).map { week.findViewById<View>(it).visibility })
        assertTrue(texts(week).contains("周支出排行榜"))
    }

    @Test
    fun periodPickerStartsAtTheShownPeriodAndKeepsTheType() {
        val earlier = today.minusWeeks(3)
        Ledger.bill("7", earlier, "奖金")
        Ledger.bill("9", earlier, "餐饮")
        Ledger.bill("5000", today, "工资")
        Host.launch()
        Host.click(R.id.chart_layout)
        val week = page(0)
        Host.click(R.id.income_tv, week)
        Host.click(R.id.sub_title_tv, week)
        // The wheel opens on the week shown, three weeks after the earliest billed week, so its
        // value is 3.
        assertEquals(3, wheel().value)
        Ledger.pick(0)
        // Picking the earliest week keeps the income type: only the 7 bonus counts, not the 9
        // meal.
        assertEquals(listOf("1", "7.00", weekName(earlier)), summary(week).let { it.take(2) + it[3] })
        Host.click(R.id.sub_title_tv, week)
        assertEquals(0, wheel().value)
        Host.click(R.id.cancel_tv, ShadowDialog.getLatestDialog().window!!.decorView)
        assertEquals(weekName(earlier), Host.text(R.id.sub_title_tv, week))
    }

    private fun wheel(): NumberPicker = ShadowDialog.getLatestDialog().window!!.decorView.findViewById<ViewGroup>(R.id.optionspicker).getChildAt(0) as NumberPicker
}
