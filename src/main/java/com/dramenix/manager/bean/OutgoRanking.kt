/*
 * Immutable ranking entry whose monthDay and rate may be null.
 */
package com.dramenix.manager.bean

import java.math.BigDecimal

data class OutgoRanking(
    val amount: BigDecimal,
    val icon: String,
    val id: Long,
    val monthDay: String?,
    val rate: BigDecimal?,
    val name: String,
    val type: Int
)
