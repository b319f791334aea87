package com.dramenix.manager.bean

import java.math.BigDecimal

/**
 * 月账单
 */
data class HomeBillResponse(
    val bookId: Long,
    val bookName: String,
    val inMonthAmt:BigDecimal,
    val outMonthAmt: BigDecimal,
    val year: Int,
    val month: Int,
    val list: List<MonthBill>?
)
