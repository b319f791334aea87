/*
 * Holds one bill entry as an immutable, Serializable record: the amount is a BigDecimal, while
 * dates, weekdays and time are ready-formatted strings.
 */
package com.dramenix.manager.bean

import java.io.Serializable
import java.math.BigDecimal

data class MonthBillDetail(
    val id: Long,
    val name: String,
    val type: Int,
    val bookId: Long,
    val inOutId: Long,
    val amount: BigDecimal,
    val remark: String,
    val icon: String,
    val yearMonthDay: String,
    val week: String,
    val yearMonthDayCreate: String,
    val weekCreate: String,
    val yearMonthDayUpdate: String,
    val weekUpdate: String,
    val hourMinute: String
): Serializable
