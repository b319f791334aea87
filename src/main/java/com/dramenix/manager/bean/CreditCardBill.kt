/*
 * Bill entry with BigDecimal amount, string bill and repay dates, remaining days, and a mutable
 * isExpanded flag defaulting false.
 */
package com.dramenix.manager.bean

import java.math.BigDecimal

data class CreditCardBill(
    val amount: BigDecimal,
    val assetsItemId: Long?,
    val billDate: String,
    val cardLastFourNum: String?,
    val category: Int,
    val icon: String,
    val id: Long,
    val name: String,
    val repayDate: String,
    val repayDateRemainingDays: Int,
    var isExpanded: Boolean = false
)
