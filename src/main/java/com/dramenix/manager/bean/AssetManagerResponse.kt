package com.dramenix.manager.bean

import java.math.BigDecimal

/**
 * 资产总览
 */
data class AssetManagerResponse(
    val netAssets: BigDecimal,// 净资产
    val assets: BigDecimal,// 总资产
    val liabilities: BigDecimal,// 总负债
    val userCategoryList: List<AssetCategory>?,// 账户列表（按分类分组）
)
