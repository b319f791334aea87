/*
 * Holds one pie chart slice: an amount, its inOutId, a name and a rate.
 */
package com.dramenix.manager.bean

import java.math.BigDecimal

data class PieChartBean(
    val amt: BigDecimal,
    val inOutId: Long,
    val name: String,
    val rate: BigDecimal
)
