/*
 * Named category with an id and its list of IconCategory items.
 */
package com.dramenix.manager.bean

data class CustomCategory(
    val id: Long,
    val name: String,
    val iconVOList: List<IconCategory>,
)
