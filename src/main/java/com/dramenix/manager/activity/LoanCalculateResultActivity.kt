/*
 * Builds and shows a monthly loan repayment schedule from a loan amount in units of ten thousand,
 * an annual percentage rate and a term in years. startActivity packs these into the intent as
 * strings. onCreate parses them and takes one of two branches: equal principal, or equal
 * installments by the annuity formula. Each branch sets totalInterest, totalAmount, monthRepay and
 * one resultList row per month, and these are then written to the text views and the RecyclerView.
 * Money is kept as BigDecimal rounded HALF_UP to two places.
 */
package com.dramenix.manager.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dramenix.manager.R
import com.dramenix.manager.adapter.LoanResultAdapter
import com.dramenix.manager.base.BaseActivity
import com.dramenix.manager.bean.LoanResult

import java.math.BigDecimal
import java.math.RoundingMode

class LoanCalculateResultActivity : BaseActivity() {

    companion object {
        private const val AMOUNT = "amount"
        private const val RATE = "rate"
        private const val PERIOD = "period"
        private const val IS_EQUAL_PRINCIPAL = "isEqualPrincipal"
        fun startActivity(context: Context, amount: String, rate: String, period: String, isEqualPrincipal: Boolean) {
            val intent = Intent(context, LoanCalculateResultActivity::class.java)
            intent.putExtra(AMOUNT, amount)
            intent.putExtra(RATE, rate)
            intent.putExtra(PERIOD, period)
            intent.putExtra(IS_EQUAL_PRINCIPAL, isEqualPrincipal)
            context.startActivity(intent)
        }
    }

    /**
     * Counted in units of ten thousand, so 10 means 100000 once multiplied by 10000L below.
     */
    private var loanAmount: Int = 0

    /**
     * Annual percentage, so 4.9 means 4.9% and becomes a monthly rate of 4.9 / 1200.
     */
    private var loanRate: Double = 0.0

    private var loanPeriod: Int = 0

    private var isEqualPrincipal: Boolean = true

    private var totalInterest = BigDecimal(0.0)

    private var totalAmount = BigDecimal(0.0)

    /**
     * In the equal-principal branch this is the first month's payment, which is the largest; in
     * the other branch it is the fixed payment.
     */
    private var monthRepay = BigDecimal(0.0)

    private val resultList = mutableListOf<LoanResult>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_loan_calculate_result)
        setTitle("计算结果")

        loanAmount = intent.getStringExtra(AMOUNT)!!.toInt()
        loanRate = intent.getStringExtra(RATE)!!.toDouble()
        loanPeriod = intent.getStringExtra(PERIOD)!!.toInt()
        isEqualPrincipal = intent.getBooleanExtra(IS_EQUAL_PRINCIPAL, true)

        findViewById<TextView>(R.id.amount_tv).text = "${loanAmount}万"
        findViewById<TextView>(R.id.rate_tv).text = "$loanRate%"
        findViewById<TextView>(R.id.period_tv).text = "${loanPeriod}年"

        // 月利率
        val monthRate = loanRate / 1200.0
        // 总月数
        val totalMonth = loanPeriod * 12
        // 贷款金额
        val amount = loanAmount * 10000L

        // Example: an amount of 10 over 1 year at 5% gives 100000 over 12 months and a monthly
        // principal of 8333.33. Balances shrink evenly, so interest sums to (n+1)·P·r/2 = 13 ×
        // 100000 × 0.0041667 / 2 ≈ 2708.33.
        if (isEqualPrincipal) { // 等额本金
            // 每月应还本金
            val monthPrincipal = amount.toBigDecimal().divide(totalMonth.toBigDecimal(), 2, RoundingMode.HALF_UP)

            // 计算总利息
            totalInterest = (totalMonth + 1).toBigDecimal().multiply(BigDecimal(amount * monthRate)).divide(BigDecimal(2), 2, RoundingMode.HALF_UP)

            // 还款总额
            totalAmount = totalInterest.add(amount.toBigDecimal())

            // Both totals cover only the months before the current one, so the loop reads them
            // before adding this month's values.
            var totalPrincipal = BigDecimal(0.0) // 截至前月已还本金

            var totalRepay = BigDecimal(0.0) // 截至其前月已还本息
            for (i in 1..totalMonth) {
                // The last period pays whatever is left of totalAmount and of the principal, so all
                // repayments and principals sum to them exactly despite per-month rounding.
                if (i == totalMonth) {
                    val repay = totalAmount.subtract(totalRepay)
                    val principal = amount.toBigDecimal().subtract(totalPrincipal)
                    // Interest here is a remainder, not balance times rate, so it absorbs the
                    // rounding drift from earlier months.
                    val interest = repay.subtract(principal)
                    resultList.add(LoanResult("第${i}期", repay.toString(), principal.toString(), interest.toString(), "0.00"))
                } else {
                    // Interest is charged on the balance before this month's principal is
                    // deducted, which is why totalPrincipal is updated only after this line.
                    val interest = (amount.toBigDecimal().subtract(totalPrincipal)).multiply(BigDecimal(monthRate)).setScale(2, RoundingMode.HALF_UP)
                    totalPrincipal = totalPrincipal.add(monthPrincipal)
                    val repay = monthPrincipal.add(interest)
                    // Payments fall every month, so the label is changed to say the headline
                    // figure is only the first month's payment.
                    if (i == 1) {
                        monthRepay = repay
                        findViewById<TextView>(R.id.month_repay).text = "首月月供"
                    }
                    totalRepay = totalRepay.add(repay)
                    // The remaining column subtracts what has been paid so far from the formula
                    // total, not from the sum of the computed rows.
                    resultList.add(LoanResult("第${i}期", repay.toString(), monthPrincipal.toString(), interest.toString(), totalAmount.subtract(totalRepay).toString()))
                }
            }
        } else { // 等额本息
            // 还款总额 = 总月数 * 每月供款
            // 等额本息每月供款公式 = （贷款金额* 月利率* （1+月利率）^总月数）/ （（1+月利率）^总月数-1）
            val compoundFactor = Math.pow(1 + monthRate, totalMonth.toDouble())
            // At a zero rate compoundFactor is 1, and dividing by zero throws ArithmeticException.
            totalAmount = BigDecimal(totalMonth * amount * monthRate * compoundFactor).divide(BigDecimal(compoundFactor - 1), 2, RoundingMode.HALF_UP)
            totalInterest = totalAmount.subtract(amount.toBigDecimal()).setScale(2, RoundingMode.HALF_UP)
            // Rounding the division by n means n × monthRepay can differ from totalAmount by a few
            // cents.
            monthRepay = totalAmount.divide(totalMonth.toBigDecimal(), 2, RoundingMode.HALF_UP)

            var totalPrincipal = BigDecimal(0.0) // 截至前月已还本金

            var totalRepay = BigDecimal(0.0) // 截至其前月已还本息
            for (i in 1..totalMonth) {
                // The final row keeps the fixed payment but takes the leftover balance as its
                // principal, so the principal column sums exactly to the amount.
                if (i == totalMonth) {
                    val principal = amount.toBigDecimal().subtract(totalPrincipal)
                    val interest = monthRepay.subtract(principal)
                    resultList.add(LoanResult("第${i}期", monthRepay.toString(), principal.toString(), interest.toString(), "0.00"))
                } else {
                    val interest = (amount.toBigDecimal().subtract(totalPrincipal)).multiply(BigDecimal(monthRate)).setScale(2, RoundingMode.HALF_UP)
                    // Interest falls as the balance shrinks, so this month's principal share grows
                    // over the term.
                    val principal = monthRepay.subtract(interest)
                    totalPrincipal = totalPrincipal.add(principal)
                    totalRepay = totalRepay.add(monthRepay)
                    resultList.add(LoanResult("第${i}期", monthRepay.toString(), principal.toString(), interest.toString(), totalAmount.subtract(totalRepay).toString()))
                }
            }
        }
        findViewById<TextView>(R.id.total_interest_tv).text = "累计利息：$totalInterest"
        findViewById<TextView>(R.id.total_amount_tv).text = "累计还款金额：$totalAmount"
        findViewById<TextView>(R.id.month_repay_tv).text = monthRepay.toString()
        
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(this)
        // The adapter receives the list filled above, one row per month in order.
        findViewById<RecyclerView>(R.id.recycler_view).adapter = LoanResultAdapter(resultList)
    }
}
