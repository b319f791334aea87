/*
 * Category icon pair with a mutable isSelected flag that defaults to false.
 */
package com.dramenix.manager.bean

data class IconCategory(
    val id: Long,
    val categoryId: Long,
    val icon1: String,
    val icon2: String,
    var isSelected: Boolean = false
)
