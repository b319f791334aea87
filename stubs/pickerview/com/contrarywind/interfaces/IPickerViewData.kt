// Stand-in for Android-PickerView: the option item whose text the options picker shows.
package com.contrarywind.interfaces

interface IPickerViewData {
    fun getPickerViewText(): String
}
