/*
 * Filters a ranking query; bookId defaults to the login book, or null when loginInfo is null.
 */
package com.dramenix.manager.bean

import com.dramenix.manager.utils.DrameNixUtils

data class RankingParams(
    val year: Int,
    val month: Int,
    val type: Int = 2,
    val bookId: Long? = DrameNixUtils.loginInfo?.bookId
)
