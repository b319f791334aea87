/*
 * Sends a delete request for one bill by id and publishes the wrapped reply through LiveData. A
 * failed call shows a server error toast and publishes nothing.
 */
package com.dramenix.manager.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dramenix.manager.R
import com.dramenix.manager.bean.HttpResponseWrapper
import com.dramenix.manager.network.DrameNixApi
import com.dramenix.manager.utils.DrameNixUtils
import com.dramenix.manager.utils.Utils
import kotlinx.coroutines.launch

class DeleteBillViewModel : ViewModel() {

    private val deleteBillResult = MutableLiveData<HttpResponseWrapper<Any>>()
    fun getDeleteBillResult(): MutableLiveData<HttpResponseWrapper<Any>> = deleteBillResult

    fun deleteBill(id: Long) {
        viewModelScope.launch {
            try {
                // The reply carries no bill id, so an observer cannot tell which of two
                // overlapping deletes it answers.
                deleteBillResult.value = DrameNixApi.retrofitService.deleteBill(id)
            } catch (e: Exception) {
                DrameNixUtils.showToast(Utils.getApp(), R.string.server_error)
            }
        }
    }

}
