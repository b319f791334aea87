/*
 * A budget detail whose header fields may be null but whose BudgetRoot list may not.
 */
package com.dramenix.manager.bean

import java.math.BigDecimal

data class BudgetDetailResponse(
    val id: Long?,
    val name: String?,
    val budgetAmt: BigDecimal?,
    val inOutTypeVOList: MutableList<BudgetRoot>
) {
}
