/*
 * Chart query parameters; bookId defaults to the logged-in book, read at each construction, and is
 * null when loginInfo is null.
 */
package com.dramenix.manager.bean

import com.dramenix.manager.utils.DrameNixUtils

data class ChartRequest(
        val dateType:Int = 3,
        val type :Int =2,
        val year:Int? = null,
        val month:Int? = null,
        val weekOfYear:Int? = null,
        val bookId:Long? = DrameNixUtils.loginInfo?.bookId
)
