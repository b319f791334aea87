/*
 * Picker option pairing a display label with an integer year.
 */
package com.dramenix.manager.bean

import com.contrarywind.interfaces.IPickerViewData

data class ChartYear(
    val showName: String,
    val year: Int
) : IPickerViewData {
    /**
     * The picker wheel displays showName, so year never appears as text.
     */
    override fun getPickerViewText(): String {
        return showName
    }
}
