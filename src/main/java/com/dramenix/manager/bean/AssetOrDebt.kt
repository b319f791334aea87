/*
 * Serializable entry with category, direction, icon and name fields, plus an optional description
 * and a nullable, mutable list of AssetOrDebtSub children.
 */
package com.dramenix.manager.bean

import java.io.Serializable

data class AssetOrDebt(
    val category: Int,
    val desc: String?,
    val direction: Int,
    val icon: String,
    val id: Long,
    val name: String,
    val itemList: MutableList<AssetOrDebtSub>?
) : Serializable
