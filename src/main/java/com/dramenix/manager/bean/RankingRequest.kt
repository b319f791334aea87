/*
 * Pairs ranking params with a page number; pageSize defaults to 10 unless given.
 */
package com.dramenix.manager.bean

data class RankingRequest(
    val pageNum: Int,
    val params: RankingParams,
    val pageSize: Int = 10
)
