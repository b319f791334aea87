/*
 * Immutable record of one category's spending total and its rate, both BigDecimal.
 */
package com.dramenix.manager.bean

import java.math.BigDecimal

data class OutgoCategory(
    val inOutId: Long,
    val name: String,
    val outAmt: BigDecimal,
    val rate: BigDecimal
)
