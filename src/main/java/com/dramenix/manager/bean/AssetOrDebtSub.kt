/*
 * Serializable child entry with category, direction, icon and name fields, a nullable id and a
 * required assetsCategoryId.
 */
package com.dramenix.manager.bean

import java.io.Serializable

data class AssetOrDebtSub(
    val category: Int,
    val direction: Int,
    val icon: String,
    val id: Long?,
    val name: String,
    val assetsCategoryId: Long
) : Serializable
