/*
 * Holds one asset edit; only cardNum may be null, and balance travels as text.
 */
package com.dramenix.manager.viewmodel

data class EditAssetRequest(
    val id: Long,
    val name: String,
    val balance: String,
    val cardNum: String?,
    val remark: String
)
