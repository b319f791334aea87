/*
 * Loads credit card bills and moment banners, and deletes a bill by id, each call in its own
 * viewModelScope coroutine. Each reply lands in its own LiveData, so the three requests are
 * independent and may finish in any order. On any exception a server-error toast appears and that
 * LiveData keeps its previous value.
 */
package com.dramenix.manager.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dramenix.manager.R
import com.dramenix.manager.bean.CreditCardBill
import com.dramenix.manager.bean.HttpResponseWrapper
import com.dramenix.manager.bean.MomentBanner
import com.dramenix.manager.network.DrameNixApi
import com.dramenix.manager.utils.DrameNixUtils
import com.dramenix.manager.utils.Utils
import kotlinx.coroutines.launch

class MomentViewModel : ViewModel() {
    val getBillResult = MutableLiveData<HttpResponseWrapper<List<CreditCardBill>>>()
    var getBannerResult = MutableLiveData<HttpResponseWrapper<List<MomentBanner>>>()
    val deleteBillResult = MutableLiveData<HttpResponseWrapper<Any>>()

    fun getBill() {
        viewModelScope.launch {
            try {
                // Setting value directly works because viewModelScope launches on the main thread.
                getBillResult.value = DrameNixApi.retrofitService.getCreditCardBill()
            } catch (e: Exception) {
                DrameNixUtils.showToast(Utils.getApp(), R.string.server_error)
            }
        }
    }

    fun getBanner() {
        viewModelScope.launch {
            try {
                getBannerResult.value = DrameNixApi.retrofitService.getMomentBanner()
            } catch (e: Exception) {
                DrameNixUtils.showToast(Utils.getApp(), R.string.server_error)
            }
        }
    }

    fun deleteCreditCardBill(id: Long) {
        viewModelScope.launch {
            try {
                // A successful delete does not reload the bill list, so getBill must be called
                // again for fresh data.
                deleteBillResult.value = DrameNixApi.retrofitService.deleteCreditCardBill(id = id)
            } catch (e: Exception) {
                DrameNixUtils.showToast(Utils.getApp(), R.string.server_error)
            }
        }
    }
}
