/*
 * Exercises the moment tab with credit-card bills that are either posted to the server or entered
 * through the add screen, and checks its banner. Bill rows start collapsed, so the tests tap every
 * row's top half before reading amounts and due wording. When adding, the bank and the dates are
 * chosen through the app's own bank list and date picker.
 */
package com.dramenix.manager

import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.TextView
import com.dramenix.manager.activity.AddCreditCardBillActivity
import com.dramenix.manager.activity.MainPageActivity
import com.dramenix.manager.activity.SelectBankActivity
import com.dramenix.manager.activity.WebViewActivity
import com.youth.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.LocalDate

/** Jobs 19-20: the moment tab's credit-card bills and banner, adding a credit-card bill. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class MomentTest {
    private val today = LocalDate.now()

    @Before
    fun setUp() = Host.reset()

    /**
     * Each card owes 100; here bank ids 1, 2 and 3 show as 工商银行, 建设银行 and 农业银行.
     */
    private fun card(bank: Int, last4: String, billDate: LocalDate, repayDate: LocalDate) = Host.post("/api/account/circle/card/addOrEdit",
        "amount" to "100", "cardLastFourNum" to last4, "bankId" to "$bank", "name" to "", "billDate" to "$billDate", "repayDate" to "$repayDate")

    private fun openMoment() {
        assertTrue(Host.launch() is MainPageActivity)
        Host.click(R.id.moment_layout)
    }

    /** Taps each bill row's top half, which opens its bottom half (amount, due wording, repayment day). */
    private fun expandAll() {
        // The lambda looks the rows up again for each tap, since expanding a row changes the view
        // tree.
        val rows = { Host.views().filter { it.id == R.id.top_layout } }
        rows().indices.forEach { Host.click(rows()[it]) }
    }

    @Test
    fun billsShowDueDaysAndLongPressDeletes() {
        Host.signIn()
        card(1, "1111", today.minusDays(15), today.plusDays(5))
        card(2, "2222", today.minusDays(20), today)
        card(3, "3333", today.minusDays(25), today.minusDays(3))
        openMoment()
        expandAll()
        val t = Host.texts()
        // Cards are ordered by repayment day, earliest first, each followed by its due wording:
        // past, today, or days to go.
        assertEquals(listOf("农业银行3333", "已过还款日", "建设银行2222", "今日到期还款", "工商银行1111", "5天后还款日"),
            t.filter { it.matches(Regex(".*银行\\d{4}|.*还款.*")) })
        // Expanded rows show the amount, the repayment date and the bill date.
        assertTrue(t.containsAll(listOf("¥100.00", "$today", "账单日${today.minusDays(15)}")))

        // The overdue card's bottom half, found by its wording, takes the long press.
        val overdue = Host.views().first { it.id == R.id.bottom_layout && Host.views(it).any { v -> (v as? TextView)?.text == "已过还款日" } }
        assertTrue(overdue.performLongClick())
        Host.settle()
        // The long press asks for confirmation before anything is deleted.
        assertTrue(Host.texts().contains("确定删除信用卡账单"))
        Host.click("确定")
        assertFalse(Host.texts().contains("农业银行3333"))
        assertTrue(Host.texts().containsAll(listOf("建设银行2222", "工商银行1111")))
    }

    @Test
    fun tappingALinkedBannerOpensItsPage() {
        Host.signIn()
        openMoment()
        val banner = Host.views().first { it is Banner<*, *> }
        // Clicks the first banner image that has a click listener.
        Host.click(Host.views(banner).first { it is ImageView && it.hasOnClickListeners() })
        assertTrue(Host.top is WebViewActivity)
        assertEquals("记账小技巧", Host.text(R.id.title_tv))
        assertTrue(shadowOf(Host.top.findViewById<WebView>(R.id.web_view)).lastLoadedUrl.endsWith("/page/tips"))
    }

    /** Sets the shown date picker's wheels to [date] and taps 确定. */
    private fun pick(date: LocalDate) {
        val wheels = Host.top.findViewById<ViewGroup>(R.id.timepicker)
        // Wheels 0, 1 and 2 hold the year, month and day.
        listOf(date.year, date.monthValue, date.dayOfMonth).forEachIndexed { i, v -> (wheels.getChildAt(i) as NumberPicker).value = v }
        Host.click(R.id.sure_tv)
    }

    @Test
    fun addACreditCardBill() {
        Host.signIn()
        openMoment()
        Host.click("添加账单")
        assertTrue(Host.top is AddCreditCardBillActivity)
        Host.type(R.id.amount_edt, "1234.56")
        Host.click("添加")
        // An amount alone is refused until a bank is chosen.
        assertEquals("请选择银行", Host.toast())

        Host.click("选择银行")
        assertTrue(Host.top is SelectBankActivity)
        // Choosing a bank returns to the add screen, which then carries that bank.
        Shown.tap("招商银行")
        assertTrue(Host.top is AddCreditCardBillActivity)
        Host.click(R.id.bill_day_tv)
        pick(today)
        Host.click(R.id.repayment_day_tv)
        pick(today.plusDays(10))
        assertEquals(listOf("$today", "${today.plusDays(10)}"), Shown.texts(R.id.bill_day_tv, R.id.repayment_day_tv))
        Host.type(R.id.card_num_edt, "8888")
        Host.click("添加")

        // Adding returns to the main page, where the new bill is listed with its days to
        // repayment.
        assertTrue(Host.top is MainPageActivity)
        expandAll()
        assertTrue(Host.texts().containsAll(listOf("招商银行8888", "¥1234.56", "10天后还款日", "${today.plusDays(10)}")))
    }
}
