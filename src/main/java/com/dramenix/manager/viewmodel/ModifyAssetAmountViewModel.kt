/*
 * Sends balance edits and asset deletions for an asset identified by its id, each in a coroutine
 * tied to the ViewModel's lifetime. A successful reply goes to the matching LiveData for
 * observers. Any exception shows a server-error toast instead and leaves that LiveData unchanged.
 */
package com.dramenix.manager.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dramenix.manager.R
import com.dramenix.manager.bean.HttpResponseWrapper
import com.dramenix.manager.network.DrameNixApi
import com.dramenix.manager.utils.DrameNixUtils
import com.dramenix.manager.utils.Utils
import kotlinx.coroutines.launch

/**
 * description: 资产余额相关请求接口
 */
class ModifyAssetAmountViewModel : ViewModel() {
    val modifyAmountResult = MutableLiveData<HttpResponseWrapper<Any>>()
    val deleteAssetResult = MutableLiveData<HttpResponseWrapper<Any>>()

    /**
     * The amount is passed on as the balance text exactly as given, with no parsing or range
     * checks here.
     */
    fun modifyAmount(id: Long, amount: String) {
        viewModelScope.launch {
            try {
                modifyAmountResult.value =
                    DrameNixApi.retrofitService.modifyAssetAmount(id = id, balance = amount)
            } catch (e: Exception) {
                DrameNixUtils.showToast(Utils.getApp(), R.string.server_error)
            }
        }
    }

    fun deleteAsset(id: Long) {
        viewModelScope.launch {
            try {
                deleteAssetResult.value =
                    DrameNixApi.retrofitService.deleteAsset(id = id)
            } catch (e: Exception) {
                DrameNixUtils.showToast(Utils.getApp(), R.string.server_error)
            }
        }
    }
}
