/*
 * Holds one trend chart point: an amount for a date string, plus a select flag.
 */
package com.dramenix.manager.bean

import java.math.BigDecimal

data class TrendChartBean(
    val amt: BigDecimal,
    val date: String,
    val select: Boolean
)
