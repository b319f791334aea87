/*
 * Loads the asset overview from the server and posts the wrapped AssetManagerResponse to
 * assetManagerResult for observers.
 */
package com.dramenix.manager.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dramenix.manager.R
import com.dramenix.manager.bean.AssetManagerResponse
import com.dramenix.manager.bean.HttpResponseWrapper
import com.dramenix.manager.network.DrameNixApi
import com.dramenix.manager.utils.DrameNixUtils
import com.dramenix.manager.utils.Utils
import kotlinx.coroutines.launch

class AssetManagerViewModel : ViewModel() {

    val assetManagerResult = MutableLiveData<HttpResponseWrapper<AssetManagerResponse>>()

    /**
     * Each call issues a fresh request; on an exception the toast is the only feedback and
     * observers keep the previous value.
     */
    fun getAssets() {
        viewModelScope.launch {

            try {
                assetManagerResult.value = DrameNixApi.retrofitService.getAssets()
            } catch (e: Exception) {
                DrameNixUtils.showToast(Utils.getApp(), R.string.server_error)
            }
        }
    }
}
