/*
 * A category entry with a mutable select flag beside a fixed id, name and icons.
 */
package com.dramenix.manager.bean

data class BudgetCategory(
    val id: Long,
    val name: String,
    val icon1: String,
    val icon2: String,
    var select:Boolean
)
