/*
 * Holds one page of OutgoRanking entries; hasNextPage tells whether another page follows.
 */
package com.dramenix.manager.bean

data class RankingResponse(
    val hasNextPage: Boolean,
    val list: List<OutgoRanking>
)
