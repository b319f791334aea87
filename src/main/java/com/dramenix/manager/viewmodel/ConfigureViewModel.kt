/*
 * Loads the configuration entries from the server and publishes the wrapped response through
 * LiveData.
 */
package com.dramenix.manager.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dramenix.manager.R
import com.dramenix.manager.bean.ConfigureResponse
import com.dramenix.manager.bean.HttpResponseWrapper
import com.dramenix.manager.network.DrameNixApi
import com.dramenix.manager.utils.DrameNixUtils
import com.dramenix.manager.utils.Utils
import kotlinx.coroutines.launch

class ConfigureViewModel : ViewModel() {

    /**
     * Holds the most recent successful response and is null until the first request succeeds.
     */
    val configureResult = MutableLiveData<HttpResponseWrapper<ConfigureResponse>>()

    fun getConfigures() {
        viewModelScope.launch {
            try {
                configureResult.value = DrameNixApi.retrofitService.getConfigures()
            } catch (e: Exception) {
                // The toast uses the application context, so no screen reference is needed to
                // report the error.
                DrameNixUtils.showToast(Utils.getApp(), R.string.server_error)
            }
        }
    }

}
