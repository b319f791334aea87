/*
 * Describes one week by its week number and year, with a showName label for a picker.
 */
package com.dramenix.manager.bean

import com.contrarywind.interfaces.IPickerViewData

/**
 * 周信息对象
 */
data class WeekOfYear(
    val showName: String,
    val weekOfYear: Int,
    val year: Int,
) : IPickerViewData {
    /**
     * Returns showName unchanged, so the picker shows exactly that label.
     */
    override fun getPickerViewText(): String = showName
}
