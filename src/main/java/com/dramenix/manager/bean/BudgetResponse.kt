/*
 * Pairs a required total Budget with a nullable list of further Budget entries.
 */
package com.dramenix.manager.bean

data class BudgetResponse(
    val total: Budget,
    val subList: MutableList<Budget>?
) {
}
