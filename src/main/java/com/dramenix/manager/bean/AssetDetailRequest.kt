/*
 * Paged request for one account's detail, where pageSize is 10 unless given.
 */
package com.dramenix.manager.bean

data class AssetDetailRequest(
    val pageNum: Int,
    val params: AssetDetailParams,
    val pageSize: Int = 10
)
