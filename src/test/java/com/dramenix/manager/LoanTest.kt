/*
 * Checks the loan calculator's two repayment methods against schedules rebuilt with BigDecimal for
 * 120000 at 4.9% a year over 12 months. Each test signs in, reaches the calculator from the mine
 * tab and types the three fields. It then compares the result screen's totals and every schedule
 * row with figures computed in the test, rounded to cents half up.
 */
package com.dramenix.manager

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dramenix.manager.activity.LoanCalculateActivity
import com.dramenix.manager.activity.LoanCalculateResultActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.math.BigDecimal
import java.math.MathContext.DECIMAL128
import java.math.RoundingMode.HALF_UP

/** Job 22: the loan calculator, checked by hand for 12万 at 4.9% over 1 year (12 months). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class LoanTest {
    private val p = BigDecimal(120000)
    /**
     * The monthly rate is 4.9/1200, about 0.0040833, so month one's interest on 120000 is 490.00.
     */
    private val r = BigDecimal("4.9").divide(BigDecimal(1200), DECIMAL128)
    /**
     * Equal-principal repayment: 120000 over 12 months.
     */
    private val k = BigDecimal(10000)

    @Before
    fun setUp() = Host.reset()

    private fun BigDecimal.c() = setScale(2, HALF_UP).toPlainString()

    /** The schedule as shown: period, repayment, principal, interest, rest; a row a month. */
    private fun schedule() = Host.top.findViewById<RecyclerView>(R.id.recycler_view).let { rv ->
        (0 until rv.childCount).map { i -> listOf(R.id.period_tv, R.id.total_tv, R.id.principal_tv, R.id.interest_tv, R.id.rest_tv).map { Host.text(it, rv.getChildAt(i)) } }
    }

    /** Mine tab → 公积金贷款. */
    private fun openCalculator() {
        Host.signIn()
        Host.launch()
        Host.click(R.id.mine_layout)
        Host.click("公积金贷款")
        assertTrue(Host.top is LoanCalculateActivity)
    }

    private fun calculate() {
        Host.type(R.id.amount_edt, "12")
        Host.type(R.id.period_edt, "1")
        Host.type(R.id.rate_edt, "4.9")
        Host.click("开始计算")
        assertTrue(Host.top is LoanCalculateResultActivity)
        assertEquals(listOf("12万", "1年", "4.9%"), Shown.texts(R.id.amount_tv, R.id.period_tv, R.id.rate_tv))
    }

    @Test
    fun equalPrincipalRefusesEmptyFieldsAndSchedulesByHand() {
        openCalculator()
        // Empty fields are refused in order, amount, period, rate; typing 1 into each moves the
        // refusal on to the next field.
        for ((id, toast) in listOf(R.id.amount_edt to "请输入贷款金额", R.id.period_edt to "请输入贷款期限", R.id.rate_edt to "请输入贷款利率")) {
            Host.click("开始计算")
            assertEquals(toast, Host.toast())
            Host.type(id, "1")
        }
        calculate()
        // 10000 principal a month, interest on what is still owed; total interest r·P·(n+1)/2 = 3185.
        val interest = (1..12).map { (p - k * BigDecimal(it - 1)).multiply(r).setScale(2, HALF_UP) }
        // (n+1)/2 with n = 12, so the total is 120000 + 490·6.5 = 123185.
        val total = p + r * p * BigDecimal("6.5")
        assertEquals(listOf("首月月供", (k + interest[0]).c(), "累计利息：3185.00", "累计还款金额：${total.c()}"),
            Shown.texts(R.id.month_repay, R.id.month_repay_tv, R.id.total_interest_tv, R.id.total_amount_tv))
        // A RecyclerView's children are only the rows it has laid out, so all twelve rows must fit
        // on the tall screen for rows[11] to exist.
        val rows = schedule()
        // The rest column counts down the total still to repay, interest included: 123185 − 10490
        // leaves 112695.00 after month one.
        var rest = total
        rows.dropLast(1).forEachIndexed { i, row ->
            rest -= k + interest[i]
            assertEquals(listOf("第${i + 1}期", (k + interest[i]).c(), "10000.00", interest[i].c(), rest.c()), row)
        }
        // The last row pays whatever is left, 10040.83, so the rounding of each month's interest
        // still ends at 0.00.
        assertEquals(listOf("第12期", rest.c(), "10000.00", interest[11].c(), "0.00"), rows[11])
    }

    @Test
    fun equalInstalmentPaysTheAnnuityEachMonth() {
        openCalculator()
        Host.click(R.id.equal_interest_layout)
        calculate()
        // M = P·r·(1+r)^n / ((1+r)^n − 1); each month's interest is r times what is still owed.
        val w = (BigDecimal.ONE + r).pow(12, DECIMAL128)
        val m = p.multiply(r).multiply(w).divide(w - BigDecimal.ONE, DECIMAL128)
        val total = (m * BigDecimal(12)).setScale(2, HALF_UP)
        assertEquals(listOf("10267.40", "累计利息：${(total - p).c()}", "累计还款金额：${total.c()}"),
            Shown.texts(R.id.month_repay_tv, R.id.total_interest_tv, R.id.total_amount_tv))
        var owed = p
        val rows = schedule()
        rows.dropLast(1).forEachIndexed { i, row ->
            val interest = owed.multiply(r).setScale(2, HALF_UP)
            // The debt falls by the shown, rounded payment less its interest: 120000 − (10267.40 −
            // 490.00) = 110222.60.
            owed -= BigDecimal(m.c()) - interest
            // These rows' rest column is not compared.
            assertEquals(listOf("第${i + 1}期", m.c(), (BigDecimal(m.c()) - interest).c(), interest.c()), row.take(4))
        }
        // The last row's principal is everything still owed, with one month's interest on it.
        assertEquals(listOf("第12期", m.c(), owed.c(), (owed * r).c(), "0.00"), rows[11])
    }
}
