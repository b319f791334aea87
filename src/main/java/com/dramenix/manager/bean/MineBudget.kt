package com.dramenix.manager.bean

import java.math.BigDecimal

/**
 * 我的预算
 */
data class MineBudget (
    val balance:BigDecimal,
    val flag:Boolean,
    val month:Int,
    val outgoings:BigDecimal,
    val rate:BigDecimal,
    val total:BigDecimal,
    val year:Int
)
