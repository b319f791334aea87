/*
 * Sends a request to create a bill category from an icon id, a name and a type. The reply, which
 * holds the server's BillCategory, is published through LiveData.
 */
package com.dramenix.manager.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dramenix.manager.R
import com.dramenix.manager.bean.BillCategory
import com.dramenix.manager.bean.HttpResponseWrapper
import com.dramenix.manager.network.DrameNixApi
import com.dramenix.manager.utils.DrameNixUtils
import com.dramenix.manager.utils.Utils
import kotlinx.coroutines.launch

class AddCategoryViewModel: ViewModel() {

    val addCategoryResult = MutableLiveData<HttpResponseWrapper<BillCategory>>()

    fun addCategory(iconId: Long, name: String, type: Int) {
        viewModelScope.launch {
            try {
                // The three values are passed to the server unchanged, with no check here that the
                // name is non-empty or the type is in range.
                addCategoryResult.value = DrameNixApi.retrofitService.addCategory(iconId, name, type)
            } catch (e: Exception) {
                DrameNixUtils.showToast(Utils.getApp(), R.string.server_error)
            }
        }
    }

}
