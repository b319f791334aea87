/*
 * Budget type holding its categories plus mutable select-all and expanded flags.
 */
package com.dramenix.manager.bean

data class BudgetRoot(
        val id:Long,
        val typeName:String,
        var selectAll:Boolean,
        val categoryVOList:List<BudgetCategory>,
        var isExpanded:Boolean =false
)
