package com.dramenix.manager.bean

import java.math.BigDecimal

/**
 * 资产账户
 * */
data class Asset(
    val id: Long,// 账户ID
    val name: String,// 账户名称
    val icon: String,// 账户图标
    val balance: BigDecimal,// 账户余额
)
