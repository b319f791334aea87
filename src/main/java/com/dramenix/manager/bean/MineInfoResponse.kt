package com.dramenix.manager.bean

/**
 * Combines bill and budget figures with profile fields and two totals; budget may be absent.
 */
data class MineInfoResponse(
    val bill: MineBill,
    val budget: MineBudget?,
    val headImgUrl: String,
    val nickname: String,
    val totalDays: Int,
    val totalNum: Int
)
