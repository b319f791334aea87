/*
 * Fetches the bill analysis for a given year and month from the server and publishes the wrapped
 * response through LiveData for the screen to observe.
 */
package com.dramenix.manager.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dramenix.manager.R
import com.dramenix.manager.bean.BillAnalyze
import com.dramenix.manager.bean.HttpResponseWrapper
import com.dramenix.manager.network.DrameNixApi
import com.dramenix.manager.utils.DrameNixUtils
import com.dramenix.manager.utils.Utils
import kotlinx.coroutines.launch

class BillAnalyzeViewModel : ViewModel() {

    /**
     * Keeps the last successful response; a failed request leaves it unchanged.
     */
    val billAnalyzeResult = MutableLiveData<HttpResponseWrapper<BillAnalyze>>()

    fun billAnalyze(year: Int, month: Int) {
        viewModelScope.launch {
            try {
                billAnalyzeResult.value = DrameNixApi.retrofitService.billAnalyze(year, month)
            } catch (e: Exception) {
                // On any exception the observers get no new value, only a server-error toast.
                DrameNixUtils.showToast(Utils.getApp(), R.string.server_error)
            }
        }
    }

}
