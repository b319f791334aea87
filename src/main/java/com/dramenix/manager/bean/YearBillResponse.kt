/*
 * Carries one year's in, out and balance amounts, plus an optional YearBill list.
 */
package com.dramenix.manager.bean

import java.math.BigDecimal

data class YearBillResponse(
    val year: Int,
    val inYearAmt: BigDecimal,
    val outYearAmt: BigDecimal,
    val balanceYearAmt: BigDecimal,
    val billMonthList: List<YearBill>?
)
