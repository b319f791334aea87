/*
 * Fetches the bill list for a year through the shared Retrofit service in a coroutine tied to the
 * ViewModel and publishes the wrapped response in yearBillResult.
 */
package com.dramenix.manager.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dramenix.manager.R
import com.dramenix.manager.bean.HttpResponseWrapper
import com.dramenix.manager.bean.YearBillResponse
import com.dramenix.manager.network.DrameNixApi
import com.dramenix.manager.utils.DrameNixUtils
import com.dramenix.manager.utils.Utils
import kotlinx.coroutines.launch

class YearBillViewModel : ViewModel() {
    val yearBillResult = MutableLiveData<HttpResponseWrapper<YearBillResponse>>()

    fun getYearBillList(year: Int?) {
        viewModelScope.launch {
            try {
                // The nullable year is passed to the service unchanged.
                yearBillResult.value = DrameNixApi.retrofitService.getYearBillList(year)
            } catch (e: Exception) {
                // A failed call only shows a toast and leaves yearBillResult at its previous
                // value.
                DrameNixUtils.showToast(Utils.getApp(), R.string.server_error)
            }
        }
    }
}
