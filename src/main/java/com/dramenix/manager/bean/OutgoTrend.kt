/*
 * Immutable trend point: a date string, a BigDecimal amount and a select flag.
 */
package com.dramenix.manager.bean

import java.math.BigDecimal

data class OutgoTrend(
    val createDate: String,
    val outAmt: BigDecimal,
    val select: Boolean
)
