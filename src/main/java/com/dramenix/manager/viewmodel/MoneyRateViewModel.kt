/*
 * Fetches the money rate list and publishes each reply through moneyRateResult for observers.
 * Calling again before a reply arrives starts a second request, and whichever finishes last sets
 * the value. A failure shows a server-error toast and publishes nothing.
 */
package com.dramenix.manager.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dramenix.manager.R
import com.dramenix.manager.bean.HttpResponseWrapper
import com.dramenix.manager.bean.MoneyRateResponse
import com.dramenix.manager.network.DrameNixApi
import com.dramenix.manager.utils.DrameNixUtils
import com.dramenix.manager.utils.Utils
import kotlinx.coroutines.launch

class MoneyRateViewModel : ViewModel() {
    val moneyRateResult = MutableLiveData<HttpResponseWrapper<List<MoneyRateResponse>>>()

    fun getMoneyRateList() {
        viewModelScope.launch {
            try {
                moneyRateResult.value = DrameNixApi.retrofitService.getMoneyRateList()
            } catch (e: Exception) {
                DrameNixUtils.showToast(Utils.getApp(), R.string.server_error)
            }
        }
    }
}
