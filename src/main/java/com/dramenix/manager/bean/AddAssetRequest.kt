/*
 * Asset creation payload; balance is a String, and item id, card number and remark may be null.
 */
package com.dramenix.manager.bean

data class AddAssetRequest(
    val assetsCategoryId: Long,
    val assetsItemId: Long?,
    val name: String,
    val balance: String,
    val cardNum: String?,
    val remark: String?
)
