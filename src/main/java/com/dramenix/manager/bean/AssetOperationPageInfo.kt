package com.dramenix.manager.bean

import java.io.Serializable

/**
 * 账户流水列表
 * */
data class AssetOperationPageInfo(
    val hasNextPage: Boolean,// 是否有下一页
    val list: List<AssetOperationRecord>?,// 流水列表
) : Serializable
