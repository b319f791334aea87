/*
 * Holds one month of a year bill: in, out and balance amounts, plus monthValue as an Int.
 */
package com.dramenix.manager.bean

import java.math.BigDecimal

data class YearBill(
    val month: String,
    val inMonthAmt: BigDecimal,
    val outMonthAmt: BigDecimal,
    val balanceMonthAmt: BigDecimal,
    val monthValue: Int
)
