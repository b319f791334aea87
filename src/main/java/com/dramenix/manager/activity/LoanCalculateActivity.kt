/*
 * Collects loan amount, term and rate as text, plus a choice between two repayment methods, and
 * opens LoanCalculateResultActivity with the raw strings. Only empty fields are rejected; nothing
 * is parsed here.
 */
package com.dramenix.manager.activity

import android.os.Bundle

import com.dramenix.manager.R
import com.dramenix.manager.base.BaseActivity
import com.dramenix.manager.utils.DrameNixUtils
import kotlinx.android.synthetic.main.activity_loan_calculate.*

class LoanCalculateActivity : BaseActivity() {

    private var isEqualPrincipal = true //等额本金还是等额本息

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_loan_calculate)
        setTitle("贷款计算器")

        equal_principal_layout.setOnClickListener {
            isEqualPrincipal = true
            changeLoanType()
        }

        equal_interest_layout.setOnClickListener {
            isEqualPrincipal = false
            changeLoanType()
        }

        DrameNixUtils.setViewClickEvent(calculate_btn, {
            val amount = amount_edt.text.toString()
            // Checks run in the order amount, period, rate, and the first empty field stops the
            // tap. With the amount filled and the period blank, only the period toast appears.
            if (amount.isEmpty()) {
                showShortToast("请输入贷款金额")
                return@setViewClickEvent
            }
            val period = period_edt.text.toString()
            if (period.isEmpty()) {
                showShortToast("请输入贷款期限")
                return@setViewClickEvent
            }
            val rate = rate_edt.text.toString()
            if (rate.isEmpty()) {
                showShortToast("请输入贷款利率")
                return@setViewClickEvent
            }
            // The arguments go in the order amount, rate, period, which differs from the order the
            // fields are checked.
            LoanCalculateResultActivity.startActivity(this, amount, rate, period, isEqualPrincipal)
        })
    }

    // Both layouts call this on every tap, even when that option is already selected, and it swaps
    // which icon shows as checked.
    private fun changeLoanType() {
        if (isEqualPrincipal) {
            equal_principal_iv.setImageResource(R.mipmap.budget_checked_icon)
            equal_interest_iv.setImageResource(R.mipmap.loan_uncheck_icon)
        } else {
            equal_principal_iv.setImageResource(R.mipmap.loan_uncheck_icon)
            equal_interest_iv.setImageResource(R.mipmap.budget_checked_icon)
        }
    }
}
