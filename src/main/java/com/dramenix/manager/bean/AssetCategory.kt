package com.dramenix.manager.bean

import java.math.BigDecimal

/**
 * 账户分类
 * */
data class AssetCategory(
    val id: Long,// 分类ID
    val name: String,// 分类名称
    val totalAmt: BigDecimal,// 分类总金额
    val itemList: List<Asset>,// 分类下的账户列表
)
