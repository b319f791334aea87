/*
 * Credit card bill payload; dates are strings, and id is null unless it is given.
 */
package com.dramenix.manager.bean

data class AddCreditCardBillRequest(
    val amount: String,
    val cardLastFourNum: String?,
    val bankId: Long,
    val name: String,
    val billDate: String,
    val repayDate: String,
    val id : Long? = null)
