/*
 * Sends a credit card bill request to the server and publishes the wrapped reply through
 * addCreditCardBillResult for observers.
 */
package com.dramenix.manager.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dramenix.manager.R
import com.dramenix.manager.bean.AddCreditCardBillRequest
import com.dramenix.manager.bean.HttpResponseWrapper
import com.dramenix.manager.network.DrameNixApi
import com.dramenix.manager.utils.DrameNixUtils
import com.dramenix.manager.utils.Utils
import kotlinx.coroutines.launch

class AddCreditCardBillViewModel : ViewModel() {

    val addCreditCardBillResult = MutableLiveData<HttpResponseWrapper<Any>>()

    fun addCreditCardBill(request: AddCreditCardBillRequest) {
        viewModelScope.launch {
            try {
                // Setting value directly works because viewModelScope resumes on the main thread;
                // on an exception the LiveData keeps its old value and only a toast appears.
                addCreditCardBillResult.value = DrameNixApi.retrofitService.addCreditCardBill(request)
            } catch (e: Exception) {
                DrameNixUtils.showToast(Utils.getApp(), R.string.server_error)
            }
        }
    }
}
