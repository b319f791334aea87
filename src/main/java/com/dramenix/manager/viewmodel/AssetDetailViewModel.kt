/*
 * Fetches one asset's details for a request and posts the wrapped result to assetDetailResult, or
 * signals a failure through errorResult after a toast.
 */
package com.dramenix.manager.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dramenix.manager.R
import com.dramenix.manager.bean.AssetDetail
import com.dramenix.manager.bean.AssetDetailRequest
import com.dramenix.manager.bean.HttpResponseWrapper
import com.dramenix.manager.network.DrameNixApi
import com.dramenix.manager.utils.DrameNixUtils
import com.dramenix.manager.utils.Utils
import kotlinx.coroutines.launch

class AssetDetailViewModel : ViewModel() {
    val assetDetailResult = MutableLiveData<HttpResponseWrapper<AssetDetail>>()
    val errorResult = MutableLiveData<String>()

    fun getAssetDetail(request: AssetDetailRequest) {
        viewModelScope.launch {
            try {
                assetDetailResult.value = DrameNixApi.retrofitService.getAssetDetail(request)
            } catch (e: Exception) {
                DrameNixUtils.showToast(Utils.getApp(), R.string.server_error)
                // An exception leaves assetDetailResult unchanged, so this is the observers' only
                // failure signal; setting the same string again still notifies them on each
                // failure.
                errorResult.value = "error"
            }
        }
    }
}
