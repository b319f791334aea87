/*
 * Holds one bill category as a serializable value whose only mutable field is a selection flag.
 */
package com.dramenix.manager.bean

import java.io.Serializable

/**
 * Because isSelected is a constructor property, toggling it changes equals and hashCode.
 */
data class BillCategory(
    val bookId: Long,
    val category: Int,
    val icon1: String,
    val icon2: String,
    val id: Long,
    val name: String,
    val sort: Int,
    val type: Int,
    val updateTime: String,
    var isSelected:Boolean = false
) : Serializable {
}
