/*
 * One loan period's repayment figures, every field stored as a String, not as numbers.
 */
package com.dramenix.manager.bean

data class LoanResult(
    val period:String,
    val monthRepay:String,
    val principal:String,
    val interest:String,
    val restAmount:String
)
