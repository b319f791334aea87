/*
 * Loads the bill categories from the server in a coroutine tied to the ViewModel's lifecycle and
 * exposes the wrapped result as LiveData.
 */
package com.dramenix.manager.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dramenix.manager.R
import com.dramenix.manager.bean.BillCategoryResponse
import com.dramenix.manager.bean.HttpResponseWrapper
import com.dramenix.manager.network.DrameNixApi
import com.dramenix.manager.utils.DrameNixUtils
import com.dramenix.manager.utils.Utils
import kotlinx.coroutines.launch

class BillCategoryViewModel : ViewModel() {

    /**
     * Assigned on the main thread, since viewModelScope launches on the main dispatcher, so
     * setting value directly rather than postValue is allowed.
     */
    val billCategoryResult = MutableLiveData<HttpResponseWrapper<BillCategoryResponse>>()

    fun getBillCategory() {
        viewModelScope.launch {
            try {
                billCategoryResult.value = DrameNixApi.retrofitService.getBillCategory()
            } catch (e: Exception) {
                // Failures show a toast and skip the assignment, so observers keep any earlier
                // result.
                DrameNixUtils.showToast(Utils.getApp(), R.string.server_error)
            }
        }
    }

}
