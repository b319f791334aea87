/*
 * Wraps the account ID that an account detail request sends as its params.
 */
package com.dramenix.manager.bean

data class AssetDetailParams(
    val id: Long
)
