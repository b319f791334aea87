/*
 * Describes one budget with BigDecimal amounts, a nullable id and id list, and a flag that
 * defaults to false.
 */
package com.dramenix.manager.bean

import java.math.BigDecimal

data class Budget(
    val balance: BigDecimal,
    val budgetAmt: BigDecimal,
    val outAmt: BigDecimal,
    val rate: BigDecimal,
    val outIdList: MutableList<Long>?,
    val name: String,
    val id: Long?,
    val flag: Boolean =false
) {
}
