/*
 * Immutable data holder bundling a chart's date range, ranking, pie and trend lists with
 * BigDecimal totals and averages.
 */
package com.dramenix.manager.bean

import java.math.BigDecimal

data class ChartResponse(
    val dateRangeVO: ChartDateRange,
    val dateShowName: String,
    val itemRankList: List<OutgoRanking>,
    val pieChartList: List<PieChartBean>,
    val trendList: List<TrendChartBean>,
    val totalAmt: BigDecimal,
    val totalNum: Int,
    val trendAveAmt: BigDecimal,
)
