/*
 * Fetches an income-or-expense ranking for a given request through the shared Retrofit service and
 * exposes the outcome as LiveData. getOutgoRanking runs the call in a coroutine tied to the
 * ViewModel. A success fills outgoRankingResult, and a thrown exception fills errorResult instead.
 */
package com.dramenix.manager.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dramenix.manager.R
import com.dramenix.manager.bean.HttpResponseWrapper
import com.dramenix.manager.bean.RankingRequest
import com.dramenix.manager.bean.RankingResponse
import com.dramenix.manager.network.DrameNixApi
import com.dramenix.manager.utils.DrameNixUtils
import com.dramenix.manager.utils.Utils
import kotlinx.coroutines.launch

class OutgoRankingViewModel : ViewModel() {
    val outgoRankingResult = MutableLiveData<HttpResponseWrapper<RankingResponse>>()
    val errorResult = MutableLiveData<String>()

    fun getOutgoRanking(request: RankingRequest) {
        viewModelScope.launch {
            try {
                // Assigning value directly works because viewModelScope runs on the main thread.
                outgoRankingResult.value = DrameNixApi.retrofitService.getInOrOutRanking(request)
            } catch (e: Exception) {
                DrameNixUtils.showToast(Utils.getApp(), R.string.server_error)
                // A failure leaves outgoRankingResult at its previous value, so this fixed string
                // is the only signal observers get.
                errorResult.value = "error"
            }
        }
    }
}
