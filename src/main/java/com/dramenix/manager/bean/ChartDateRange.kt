/*
 * Groups the week, month and year choices offered for chart periods.
 */
package com.dramenix.manager.bean

data class ChartDateRange(
        val weekList: List<WeekOfYear>,
        val monthList: List<ChartMonth>,
        val yearList: List<ChartYear>
)
