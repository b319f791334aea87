/*
 * Fetches mine info from the service on viewModelScope and publishes the wrapped response through
 * mineInfoResult for observers.
 */
package com.dramenix.manager.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dramenix.manager.R
import com.dramenix.manager.bean.HttpResponseWrapper
import com.dramenix.manager.bean.MineInfoResponse
import com.dramenix.manager.network.DrameNixApi
import com.dramenix.manager.utils.DrameNixUtils
import com.dramenix.manager.utils.Utils
import kotlinx.coroutines.launch

class MineInfoViewModel : ViewModel() {

    val mineInfoResult = MutableLiveData<HttpResponseWrapper<MineInfoResponse>>()

    fun getMineInfo() {
        viewModelScope.launch {
            try {
                mineInfoResult.value = DrameNixApi.retrofitService.getMineInfo()
            } catch (e: Exception) {
                // The toast uses the application context rather than a caller's Context, and
                // mineInfoResult is left unchanged on failure.
                DrameNixUtils.showToast(Utils.getApp(), R.string.server_error)
            }
        }
    }
}
