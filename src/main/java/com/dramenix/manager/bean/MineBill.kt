/*
 * Monthly balance, incomes and outgoings as BigDecimal, keyed by year and month.
 */
package com.dramenix.manager.bean

import java.math.BigDecimal

data class MineBill(
    val balance:BigDecimal,
    val incomes: BigDecimal,
    val outgoings:BigDecimal,
    val month: Int,
    val year: Int
)
