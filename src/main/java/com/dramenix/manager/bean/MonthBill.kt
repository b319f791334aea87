/*
 * Holds one day of a month's bill: its in and out amounts as BigDecimal, its week label, and
 * detail entries that may be null.
 */
package com.dramenix.manager.bean

import java.math.BigDecimal

data class MonthBill(
    val monthDay: String,
    val week: String,
    val inDayAmt: BigDecimal,
    val outDayAmt: BigDecimal,
    val list: List<MonthBillDetail>?
)
