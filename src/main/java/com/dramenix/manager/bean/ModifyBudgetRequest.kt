/*
 * Names a budget by id with its new amount as text; the name and id list may be left null.
 */
package com.dramenix.manager.bean

data class ModifyBudgetRequest(
    val id: Long,
    val amount: String,
    val name: String? = null,
    val outIdList:List<Long>? =null
)
