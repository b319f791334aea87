/*
 * Fetches the credit card list in a coroutine tied to this ViewModel and publishes the wrapped
 * server answer through LiveData that the screen observes. A thrown exception shows a server error
 * toast instead and leaves the last published value as it was.
 */
package com.dramenix.manager.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dramenix.manager.R
import com.dramenix.manager.bean.CreditCard
import com.dramenix.manager.bean.HttpResponseWrapper
import com.dramenix.manager.network.DrameNixApi
import com.dramenix.manager.utils.DrameNixUtils
import com.dramenix.manager.utils.Utils
import kotlinx.coroutines.launch

class CreditCardListViewModel : ViewModel() {

    private val creditCardResult = MutableLiveData<HttpResponseWrapper<List<CreditCard>>>()
    /**
     * Hands out the mutable instance, so callers can also set values on it.
     */
    fun getCreditCardResult(): MutableLiveData<HttpResponseWrapper<List<CreditCard>>> = creditCardResult

    fun getCreditCardList() {
        viewModelScope.launch {
            try {
                // viewModelScope runs on the main dispatcher, so assigning value directly is
                // allowed and observers are notified at once.
                creditCardResult.value = DrameNixApi.retrofitService.getCreditCardList()
            } catch (e: Exception) {
                DrameNixUtils.showToast(Utils.getApp(), R.string.server_error)
            }
        }
    }

}
