package com.dramenix.manager.bean

/**
 * 资产及负债账户列表
 */
data class AssetCategoryResponse(
    val assets: List<AssetOrDebt>,// 资产列表
    val liabilities: List<AssetOrDebt> // 负债列表
)
