/*
 * Month option for a picker view; the picker shows showName as the item text.
 */
package com.dramenix.manager.bean

import com.contrarywind.interfaces.IPickerViewData

data class ChartMonth(
        val month:Int,
        val showName:String,
        val year:Int
):IPickerViewData {

    override fun getPickerViewText(): String {
        return showName
    }

}
