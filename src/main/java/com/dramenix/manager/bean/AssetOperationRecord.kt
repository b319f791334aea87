/*
 * Serializable value record holding an id, a BigDecimal balance and its creation-time string.
 */
package com.dramenix.manager.bean

import java.io.Serializable
import java.math.BigDecimal

data class AssetOperationRecord(
    val balance: BigDecimal,
    val createTime: String,
    val id: Long,
) : Serializable
