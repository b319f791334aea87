/*
 * Serializable card record with id, category, name and icon string.
 */
package com.dramenix.manager.bean

import java.io.Serializable

data class CreditCard(
    val id: Long,
    val category: Int,
    val name: String,
    val icon: String
) : Serializable
