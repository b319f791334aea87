/*
 * Budget payload; bookId defaults to the logged-in book's id when the object is built, or null
 * without login info.
 */
package com.dramenix.manager.bean

import com.dramenix.manager.utils.DrameNixUtils

data class AddBudgetRequest(
    val year: Int,
    val month: Int,
    val amount: String,
    val name: String? = null,
    val category: Int = 1,
    val outIdList: List<Long>? = null,
    val bookId: Long? = DrameNixUtils.loginInfo?.bookId)
