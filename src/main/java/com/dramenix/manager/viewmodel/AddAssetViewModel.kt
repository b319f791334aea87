/*
 * Sends add and edit asset requests to the server and puts each reply into its own LiveData for a
 * screen to observe. Each request runs in a coroutine that is cancelled when the ViewModel is
 * cleared. If a call throws, the LiveData keeps its old value and a server-error toast is shown
 * instead.
 */
package com.dramenix.manager.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dramenix.manager.R
import com.dramenix.manager.bean.AddAssetRequest
import com.dramenix.manager.bean.HttpResponseWrapper
import com.dramenix.manager.network.DrameNixApi
import com.dramenix.manager.utils.DrameNixUtils
import com.dramenix.manager.utils.Utils
import kotlinx.coroutines.launch

class AddAssetViewModel: ViewModel() {
    val addAssetResult = MutableLiveData<HttpResponseWrapper<Any>>()
    val editAssetResult = MutableLiveData<HttpResponseWrapper<Any>>()

    fun addAsset(request: AddAssetRequest) {
        viewModelScope.launch {
            try {
                // The value is set directly, not posted, because viewModelScope runs on the main
                // dispatcher.
                addAssetResult.value = DrameNixApi.retrofitService.addAsset(request)
            } catch (e: Exception) {
                DrameNixUtils.showToast(Utils.getApp(), R.string.server_error)
            }
        }
    }

    fun editAsset(request: EditAssetRequest) {
        viewModelScope.launch {
            try {
                editAssetResult.value = DrameNixApi.retrofitService.editAsset(request)
            } catch (e: Exception) {
                DrameNixUtils.showToast(Utils.getApp(), R.string.server_error)
            }
        }
    }
}
