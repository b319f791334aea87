/*
 * Robolectric tests for recording and viewing bills: the home month list, the record sheet with
 * its keypad and pickers, the bill detail, the year bills and the monthly analysis. Ledger seeds
 * bills by looking up a category id by name in the in-out query and posting the bill. It also
 * reaches the record dialog, its keypad keys and the wheel pickers a test drives. Every test
 * resets Host and signs in first. Most then seed bills, launch home, and compare shown texts with
 * totals worked out from the seeded amounts.
 */
package com.dramenix.manager

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dramenix.manager.activity.AddRemarkActivity
import com.dramenix.manager.activity.BillAnalyzeActivity
import com.dramenix.manager.activity.BillDetailActivity
import com.dramenix.manager.activity.MainPageActivity
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.charts.PieChart
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.LocalDate

/** Setting up bills on the server and reaching what the bill screens show. */
object Ledger {
    /**
     * Read once when Ledger is first used, so every test and its expected dates share one day.
     */
    val today: LocalDate = LocalDate.now()
    /** Another day of this month, before today when there is one. */
    val otherDay: LocalDate = if (today.dayOfMonth > 1) today.withDayOfMonth(1) else today.plusDays(1)

    /** A bill added on the server (setup only): [cat] is a category name. */
    fun bill(amount: String, date: LocalDate, cat: String, remark: String = "", time: String = "10:00") {
        // Category ids come from the server's in-out query for the signed-in book.
        val c = JSONObject(Host.post("/api/account/in-out/qry")).getJSONObject("data")
        // Income and expense lists are searched together and the first name match wins; first
        // throws if no category has the name.
        val id = listOf("inList", "outList").map { c.getJSONArray(it) }.flatMap { a -> (0 until a.length()).map { a.getJSONObject(it) } }
            .first { it.getString("name") == cat }.getString("id")
        // LocalDate.toString sends the date as yyyy-MM-dd.
        Host.post("/api/account/item/addOrEdit", "amount" to amount, "createDate" to "$date", "inOutId" to id, "remark" to remark, "billingTime" to time)
    }

    /**
     * The !! fails the test at once if no fragment with that tag was added to the top activity.
     */
    fun tab(tag: String): View = (Host.top as FragmentActivity).supportFragmentManager.findFragmentByTag(tag)!!.requireView()

    /** The list row (a RecyclerView's child) that shows [text]; clicking it is a tap on the row. */
    fun row(text: String): View {
        // Throws with all shown texts when the text is absent.
        var v = Host.findText(text) ?: throw AssertionError("no \"$text\": ${Host.texts()}")
        // Climbs until the parent is a RecyclerView, so the text must sit inside a list row.
        while (v.parent !is RecyclerView) v = v.parent as View
        return v
    }

    /**
     * Maps each character that keys accepts to its key's id on the sheet; getValue throws for any
     * other character.
     */
    private val keyIds = mapOf('0' to R.id.zero_tv, '1' to R.id.one_tv, '2' to R.id.two_tv, '3' to R.id.three_tv,
        '4' to R.id.four_tv, '5' to R.id.five_tv, '6' to R.id.six_tv, '7' to R.id.seven_tv, '8' to R.id.eight_tv,
        '9' to R.id.nine_tv, '.' to R.id.dot_tv, '+' to R.id.add_tv, '-' to R.id.sub_tv, '<' to R.id.del_iv, '=' to R.id.finish_tv)

    /**
     * Takes the decor view of a DialogFragment's dialog, so dialogs opened from the sheet can be
     * reached through its childFragmentManager.
     */
    fun dialog(fm: FragmentManager, tag: String): View = (fm.findFragmentByTag(tag) as DialogFragment).dialog!!.window!!.decorView

    /**
     * The record sheet is the DialogFragment tagged "addRemarkDialog" in the top activity.
     */
    fun sheetFragment() = (Host.top as FragmentActivity).supportFragmentManager.findFragmentByTag("addRemarkDialog") as DialogFragment

    /** The record dialog (AddRemarkDialogFragment) that shows. */
    fun sheet(): View = sheetFragment().dialog!!.window!!.decorView

    /** Keys pressed on the record dialog's keypad: digits, '.', '+', '-', '<' (delete), '=' (the finish key). */
    fun keys(s: String) = s.forEach { Host.click(keyIds.getValue(it), sheet()) }

    /** The wheels of the picker that shows (in a dialog or on the screen): [values] set in order, then 确定. */
    fun pick(vararg values: Int) {
        // The latest dialog, if it is still showing, is searched before the screen roots, so a
        // picker in a dialog wins over one on the screen.
        val roots = listOfNotNull(ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView) + Host.roots()
        // Uses the first shown timepicker or optionspicker found.
        val wheels = roots.flatMap { listOfNotNull(it.findViewById<ViewGroup>(R.id.timepicker), it.findViewById(R.id.optionspicker)) }.first { it.isShown }
        // Values go to the wheels by position: year, month, day for a date; hour, minute for a
        // time; one wheel for a year.
        values.forEachIndexed { i, v -> (wheels.getChildAt(i) as NumberPicker).value = v }
        // The confirm key is looked up beside the wheels, in their parent.
        Host.click((wheels.parent as View).findViewById<View>(R.id.sure_tv))
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class BillTest {
    private val today = Ledger.today
    private val lastMonth = today.minusMonths(1)
    /**
     * Formats a day header, e.g. "03月07日"; ym gives the month label "03月".
     */
    private fun md(d: LocalDate) = "%02d月%02d日".format(d.monthValue, d.dayOfMonth)
    private fun ym(d: LocalDate) = "%02d月".format(d.monthValue)

    @Before
    fun setUp() {
        Host.reset()
        Host.signIn()
    }

    /**
     * This month gets a 30.50 expense and 5000 income today plus 12 on otherDay; 20 goes to last
     * month.
     */
    private fun seed() {
        Ledger.bill("30.50", today, "餐饮", "午饭", "12:30")
        Ledger.bill("5000", today, "工资", "", "09:00")
        Ledger.bill("12", Ledger.otherDay, "交通", "地铁", "08:15")
        Ledger.bill("20", lastMonth, "餐饮", "上月")
    }

    private fun amounts() = listOf(Host.text(R.id.income_tv), Host.text(R.id.expenditure_tv))

    @Test
    fun homeShowsTheMonthByDayAndKeepsAmountsHidden() {
        seed()
        Host.launch()
        // This month's income is 5000.00 and its expense is 30.50 + 12 = 42.50; last month's 20 is
        // left out.
        assertEquals(listOf("5000.00", "42.50"), amounts())
        val t = Host.texts()
        val days = listOf(today, Ledger.otherDay).sortedDescending().map { t.indexOf(md(it)) }
        // Both day headers show, with the later date first.
        assertTrue(days.all { it >= 0 } && days == days.sorted())
        // Today's header shows that day's income and expense, separated by two spaces.
        assertTrue(t.containsAll(listOf("午饭", "-30.50", "地铁", "-12.00", "收：5000.00  支：30.50")))
        Host.click(R.id.date_layout)
        Ledger.pick(lastMonth.year, lastMonth.monthValue)
        assertEquals(ym(lastMonth), Host.text(R.id.month_tv))
        assertEquals(listOf("0.00", "20.00"), amounts())
        assertTrue(Host.texts().contains("上月") && !Host.texts().contains("午饭"))
        Host.click(R.id.detail_title_tv)
        // Tapping the detail title masks the amounts.
        assertEquals(listOf("*****", "*****"), amounts())
        Host.reset()
        Host.launch()
        // The masked state must survive Host.reset and a fresh launch.
        assertEquals(listOf("*****", "*****"), amounts())
    }

    @Test
    fun recordBillsFromTheEmptyListAndThePlusButton() {
        // With bills only in last month, this month's list is empty and shows the start prompt.
        Ledger.bill("20", lastMonth, "餐饮")
        Ledger.bill("300", lastMonth.withDayOfMonth(1), "奖金")
        Host.launch()
        Host.click(R.id.mine_layout)
        // Opening the mine and chart tabs first lets the end of the test check that they refresh
        // after new bills.
        Host.click(R.id.chart_layout)
        Host.click(R.id.detail_layout)
        Host.click(">点击开始记账<")
        Ledger.keys("25.5=")
        // Finishing without a category picked only toasts.
        assertEquals("请选择支出分类", Host.toast())
        Host.click(Ledger.row("餐饮"))
        Host.click(R.id.date_tv, Ledger.sheet())
        Ledger.pick(Ledger.otherDay.year, Ledger.otherDay.monthValue, Ledger.otherDay.dayOfMonth)
        // The sheet shows the picked date as yyyy/MM/dd.
        assertEquals(Ledger.otherDay.toString().replace('-', '/'), Host.text(R.id.date_tv, Ledger.sheet()))
        Host.click(R.id.time_tv, Ledger.sheet())
        Ledger.pick(8, 5)
        assertEquals("08:05", Host.text(R.id.time_tv, Ledger.sheet()))
        Host.click(R.id.remark_edt, Ledger.sheet())
        // The remark is typed in a dialog the sheet opens as its child fragment "remarkDialog".
        Host.type(R.id.remark_edt, "早餐", Ledger.dialog(Ledger.sheetFragment().childFragmentManager, "remarkDialog"))
        Host.click("确定")
        assertEquals("早餐", Host.text(R.id.remark_edt, Ledger.sheet()))
        Ledger.keys("=")
        Host.click(R.id.add_iv)
        Host.click("收入")
        Host.click(Ledger.row("工资"))
        // The pending expression 100+1-2 is worked out on "=" to "99", shown without decimals; the
        // next "=" saves.
        Ledger.keys("100+1-2=")
        assertEquals("99", Host.text(R.id.amount_tv, Ledger.sheet()))
        Ledger.keys("=")
        // The 25.50 expense on otherDay and the 99 income both fall in this month.
        assertEquals(listOf("99.00", "25.50"), amounts())
        assertTrue(Host.texts().containsAll(listOf(md(Ledger.otherDay), "早餐", "08:05", "-25.50", "99.00")))
        val mine = Ledger.tab("minePage")
        assertEquals(listOf("99.00", "25.50"), listOf(Host.text(R.id.income_tv, mine), Host.text(R.id.expenditure_tv, mine)))
        // The chart tab's second child fragment shows the month's expense total.
        val month = (Host.top as FragmentActivity).supportFragmentManager.findFragmentByTag("chartPage")!!.childFragmentManager.fragments[1]
        assertEquals("25.50", Host.text(R.id.total_amount_tv, month.requireView()))
    }

    @Test
    fun theRecordScreenShowsTheIncomeAndExpensePages() {
        val pager = Host.open(AddRemarkActivity::class.java).findViewById<ViewPager>(R.id.view_pager)
        assertEquals(2, pager.adapter!!.count)
        // "android:switcher:<pager id>:<index>" is the tag FragmentPagerAdapter gives its pages;
        // page 0 holds income categories and page 1 holds expense categories.
        val page = { i: Int -> Host.views((Host.top as FragmentActivity).supportFragmentManager.findFragmentByTag("android:switcher:${R.id.view_pager}:$i")!!.requireView()) }
        assertTrue(page(0).any { it is TextView && it.text == "工资" } && page(1).any { it is TextView && it.text == "餐饮" })
    }

    @Test
    fun theRecordSheetOutlivesARecreatedScreenAndARemarkClosedAtOnce() {
        Host.launch()
        Host.click(R.id.add_iv)
        Ledger.sheet().findViewById<View>(R.id.remark_edt).performClick()
        // Idles the main looper so the remark dialog is showing before its cancel key is tapped.
        shadowOf(Looper.getMainLooper()).idle()
        Ledger.dialog(Ledger.sheetFragment().childFragmentManager, "remarkDialog").findViewById<View>(R.id.cancel_tv).performClick()
        Host.settle()
        // After recreation the sheet must still be found by its tag and take keypad input.
        Host.recreate()
        Ledger.keys("5")
        assertEquals("5", Host.text(R.id.amount_tv, Ledger.sheet()))
    }

    @Test
    fun billDetailShowsEditsAndDeletes() {
        seed()
        Host.launch()
        Host.click(Ledger.row("午饭"))
        assertTrue(Host.top is BillDetailActivity)
        // The detail's date reads as yyyy年MM月dd日.
        assertEquals(listOf("餐饮", "-30.50", "支出", "%d年%02d月%02d日".format(today.year, today.monthValue, today.dayOfMonth), "午饭"),
            listOf(R.id.name_tv, R.id.amount_tv, R.id.type_tv, R.id.bill_date_tv, R.id.remark_tv).map { Host.text(it) })
        Host.click("编辑")
        // Editing opens the record sheet prefilled with the bill's amount, remark and time.
        assertEquals(listOf("30.50", "午饭", "12:30"), listOf(R.id.amount_tv, R.id.remark_edt, R.id.time_tv).map { Host.text(it, Ledger.sheet()) })
        // Two deletes take "30.50" to "30.", then "8" gives "30.8", saved as −30.80.
        Ledger.keys("<<8=")
        assertEquals("-30.80", Host.text(R.id.amount_tv))
        Host.back()
        // Home's expense becomes 30.80 + 12 = 42.80.
        assertEquals(listOf("5000.00", "42.80"), amounts())
        Host.click(Ledger.row("午饭"))
        Host.click("删除")
        Host.click("取消")
        // Cancelling the delete leaves the detail open.
        assertTrue(Host.top is BillDetailActivity)
        Host.click("删除")
        Host.click("确定")
        assertTrue(Host.top is MainPageActivity)
        assertEquals(listOf("5000.00", "12.00"), amounts())
        assertFalse(Host.texts().contains("午饭"))
    }

    @Test
    fun yearBillsShowTheYearAndOpenAMonthsAnalysis() {
        // A June day of last year keeps those bills apart from this year's.
        val june = LocalDate.of(today.year - 1, 6, 15)
        Ledger.bill("30.50", today, "餐饮")
        Ledger.bill("5000", today, "工资")
        Ledger.bill("12", Ledger.otherDay, "交通")
        Ledger.bill("8", june, "交通")
        Ledger.bill("100", june.minusDays(3), "奖金")
        Ledger.bill("2", june.minusMonths(1), "餐饮")
        Host.launch()
        Host.click("账单")
        val totals = { listOf(R.id.title_tv, R.id.balance_tv, R.id.income_tv, R.id.outgo_tv).map { Host.text(it) } }
        // The balance is 5000 − 30.50 − 12 = 4957.50.
        assertEquals(listOf("${today.year}年账单", "4957.50", "5000.00", "42.50"), totals())
        Host.click(R.id.title_tv)
        Ledger.pick(june.year)
        // Last year: income 100, expense 8 + 2 = 10, balance 90; June 12 and June 15 fall in one
        // month, May 15 in another.
        assertEquals(listOf("${june.year}年账单", "90.00", "100.00", "10.00"), totals())
        val t = Host.texts()
        // Months are listed newest first.
        assertTrue(t.indexOf("06月") in 0 until t.indexOf("05月"))
        Host.click(Ledger.row("05月"))
        assertTrue(Host.top is BillAnalyzeActivity)
        assertEquals(listOf("${june.year}年", "05月", "2.00"), listOf(R.id.year_tv, R.id.month_tv, R.id.outgo_tv).map { Host.text(it) })
    }

    @Test
    fun monthlyAnalysisFromTheMineTabWithItsRanking() {
        Ledger.bill("30.50", today, "餐饮")
        Ledger.bill("100", today, "购物")
        Ledger.bill("5000", today, "工资")
        Ledger.bill("12", Ledger.otherDay, "交通")
        Ledger.bill("45", Ledger.otherDay, "娱乐")
        (1..8).forEach { Ledger.bill("$it", Ledger.otherDay, "日用") }
        Ledger.bill("20", lastMonth, "餐饮")
        Ledger.bill("300", lastMonth, "奖金")
        Host.launch()
        Host.click(R.id.mine_layout)
        Host.click(R.id.bill_layout)
        assertTrue(Host.top is BillAnalyzeActivity)
        // This month's expense is 30.50 + 100 + 12 + 45 + 36 (1..8) = 223.50; on the 10th the
        // average is 22.35.
        val average = BigDecimal("223.50").divide(BigDecimal(today.dayOfMonth), 2, RoundingMode.HALF_UP).toString()
        // The balance is 5000 − 223.50; last month's is 300 − 20 = 280; the day max is today's
        // 130.50 against otherDay's 93.
        assertEquals(listOf("4776.50", "280.00", "223.50", "5000.00", "130.50", average),
            listOf(R.id.current_month_tv, R.id.last_month_tv, R.id.outgo_tv, R.id.income_tv, R.id.day_max_tv, R.id.day_average_tv).map { Host.text(it) })
        // One line-chart entry per day of the month.
        assertEquals(today.lengthOfMonth(), Host.top.findViewById<LineChart>(R.id.line_chart).data!!.dataSets[0].entryCount)
        // One pie slice for each of the five categories with spending.
        assertEquals(5, Host.top.findViewById<PieChart>(R.id.pie_chart).data!!.dataSets[0].entryCount)
        val t = Host.texts()
        // Shopping's share is 100 / 223.50 = 44.74%, shown as 44.7%; the ranking shows only the
        // top three bills.
        assertTrue(t.containsAll(listOf("购物", "44.7%", "100.00", "-100.00", "-45.00", "-30.50")))
        assertFalse(t.contains("-12.00"))
        Host.click("更多")
        assertEquals("${today.monthValue}月支出排行榜", Host.text(R.id.title_tv))
        // Sorted by amount, the first page of ten ends at −3.00 and leaves −2.00 and −1.00 for the
        // next page.
        assertTrue(Host.texts().containsAll(listOf("-12.00", "-3.00")) && !Host.texts().contains("-2.00"))
        val refresh = Host.top.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        // A load while the server is stopped must not lose rows; the next load appends the rest.
        Host.server.stop()
        refresh.autoLoadMore()
        Host.settle()
        Host.server.start()
        refresh.autoLoadMore()
        Host.settle()
        assertTrue(Host.texts().containsAll(listOf("-100.00", "-2.00", "-1.00")))
        refresh.autoRefresh()
        Host.settle()
        // Refreshing reloads only the first page, dropping the appended rows.
        assertFalse(Host.texts().contains("-1.00"))
    }

    @Test
    fun analysisOffersMoreOnlyPastThreeBills() {
        Ledger.bill("30.50", today, "餐饮")
        Ledger.bill("100", today, "购物")
        Ledger.bill("12", Ledger.otherDay, "交通")
        Host.launch()
        Host.click(R.id.mine_layout)
        Host.click(R.id.bill_layout)
        assertTrue(Host.texts().containsAll(listOf("-100.00", "-30.50", "-12.00")))
        // With exactly three bills the ranking has no "更多" entry.
        assertNull(Host.findText("更多"))
    }

    @Test
    fun hiddenAmountsStayHiddenAcrossMonthsUntilShown() {
        seed()
        Host.launch()
        Host.click(R.id.detail_title_tv)
        Host.click(R.id.date_layout)
        Ledger.pick(lastMonth.year, lastMonth.monthValue)
        // Masking survives a month change.
        assertEquals(listOf("*****", "*****"), amounts())
        Host.click(R.id.detail_title_tv)
        // Unmasking shows last month's amounts.
        assertEquals(listOf("0.00", "20.00"), amounts())
    }

    @Test
    fun keypadAmountRules() {
        Host.launch()
        Host.click(R.id.add_iv)
        val shown = { Host.text(R.id.amount_tv, Ledger.sheet()) }
        Ledger.keys("=")
        // "=" on an empty amount toasts instead of saving.
        assertEquals("请输入金额", Host.toast())
        Ledger.keys("00.1.234")
        // "00.1.234" keeps one leading zero, ignores the second dot and stops at two decimals: 0 →
        // 0. → 0.1 → 0.12.
        assertEquals("0.12", shown())
        Ledger.keys("<<<<123456789")
        // Four deletes clear "0.12", and input then stops at eight digits.
        assertEquals("12345678", shown())
        Ledger.keys("<<<<<<<<5++.03")
        // After "5++.03" the display is "5+0"; the doubled "+" is not repeated.
        assertEquals("5+0", shown())
        // The finish key reads "=" while an expression is pending.
        assertEquals("=", Host.text(R.id.finish_tv, Ledger.sheet()))
        Ledger.keys("<5-")
        // Delete leaves "5+", then "5" and "-" work out 5+5 and start "10-".
        assertEquals("10-", shown())
        Ledger.keys("12.55=")
        // 10 − 12.55 = −2.55.
        assertEquals("-2.55", shown())
        Ledger.keys("-1")
        // A negative result can start a new expression.
        assertEquals("-2.55-1", shown())
        Ledger.keys("=")
        assertEquals("-3.55", shown())
        // With nothing pending the finish key reads "完成" again.
        assertEquals("完成", Host.text(R.id.finish_tv, Ledger.sheet()))
        Host.click(Ledger.row("餐饮"))
        Ledger.keys("=")
        assertEquals("金额必须大于0", Host.toast())
        // With a category picked, a result of zero or less toasts and the sheet stays open.
        assertTrue(Ledger.sheetFragment().isAdded)
    }
}
