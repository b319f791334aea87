package com.dramenix.manager.bean

import java.math.BigDecimal

/**
 * 记账分析
 */
data class BillAnalyze(
    val headImgUrl: String,
    val itemDays: Int,
    val monthBalance: BigDecimal,
    val monthBalanceLast: BigDecimal,
    val monthInAmt: BigDecimal,
    val monthOutAmt: BigDecimal,
    val nickname: String,
    val outAmtAve: BigDecimal,
    val outAmtMax: BigDecimal,
    val outItemRankList: List<OutgoRanking>,
    val trendList: List<OutgoTrend>,
    val pieChartList:MutableList<OutgoCategory>?
) {

}
