/*
 * Sends a chart request to the server and exposes the wrapped chart data as LiveData for the UI to
 * observe.
 */
package com.dramenix.manager.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dramenix.manager.R
import com.dramenix.manager.bean.ChartRequest
import com.dramenix.manager.bean.ChartResponse
import com.dramenix.manager.bean.HttpResponseWrapper
import com.dramenix.manager.network.DrameNixApi
import com.dramenix.manager.utils.DrameNixUtils
import com.dramenix.manager.utils.Utils
import kotlinx.coroutines.launch

class ChartViewModel : ViewModel() {

    val chartResult = MutableLiveData<HttpResponseWrapper<ChartResponse>>()

    /**
     * The request object is passed through as the caller built it; nothing is validated here.
     */
    fun getChart(request: ChartRequest) {
        viewModelScope.launch {
            try {
                chartResult.value = DrameNixApi.retrofitService.getChart(request)
            } catch (e: Exception) {
                // On failure observers see no update, just the server-error toast shown through
                // the application context.
                DrameNixUtils.showToast(Utils.getApp(), R.string.server_error)
            }
        }
    }

}
