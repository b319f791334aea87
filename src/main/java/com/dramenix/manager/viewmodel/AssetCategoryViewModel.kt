/*
 * Loads asset categories from the server and publishes the wrapped response through
 * assetCategoryResult for observers to read.
 */
package com.dramenix.manager.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dramenix.manager.R
import com.dramenix.manager.bean.AssetCategoryResponse
import com.dramenix.manager.bean.HttpResponseWrapper
import com.dramenix.manager.network.DrameNixApi
import com.dramenix.manager.utils.DrameNixUtils
import com.dramenix.manager.utils.Utils
import kotlinx.coroutines.launch

class AssetCategoryViewModel : ViewModel() {
    val assetCategoryResult = MutableLiveData<HttpResponseWrapper<AssetCategoryResponse>>()

    fun getAssetsCategory() {
        // The coroutine is cancelled when the view model is cleared, and value can be set directly
        // because viewModelScope runs on the main thread.
        viewModelScope.launch {
            try {
                assetCategoryResult.value = DrameNixApi.retrofitService.getAssetsCategory()
            } catch (e: Exception) {
                DrameNixUtils.showToast(Utils.getApp(), R.string.server_error)
            }
        }
    }
}
