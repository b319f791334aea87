/*
 * Describes one currency entry, grouped by category, with its rate held as an exact BigDecimal and
 * the class made Serializable.
 */
package com.dramenix.manager.bean

import java.io.Serializable
import java.math.BigDecimal

data class MoneyRate(
    val category: String,
    val code: String,
    val icon: String,
    val id: Long,
    val name: String,
    val rate: BigDecimal
):Serializable
