/*
 * Fetches the home bill for an optional year and month on viewModelScope and publishes the wrapped
 * response through homeBillResult, where observers pick it up.
 */
package com.dramenix.manager.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dramenix.manager.R
import com.dramenix.manager.bean.HomeBillResponse
import com.dramenix.manager.bean.HttpResponseWrapper
import com.dramenix.manager.network.DrameNixApi
import com.dramenix.manager.utils.DrameNixUtils
import com.dramenix.manager.utils.Utils
import kotlinx.coroutines.launch

class HomeBillViewModel : ViewModel() {

    val homeBillResult = MutableLiveData<HttpResponseWrapper<HomeBillResponse>>()

    /**
     * Null year or month is passed unchanged to the service call; on any exception homeBillResult
     * keeps its previous value and only an application-context toast reports the error.
     */
    fun getHomeBill(year: Int? = null, month: Int? = null) {
        viewModelScope.launch {
            try {
                homeBillResult.value = DrameNixApi.retrofitService.getHomeBill(year, month)
            } catch (e: Exception) {
                DrameNixUtils.showToast(Utils.getApp(), R.string.server_error)
            }
        }
    }
}
