/*
 * Requests one budget's details by id and pushes the server's wrapped reply into LiveData; network
 * or parsing errors become a toast instead.
 */
package com.dramenix.manager.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dramenix.manager.R
import com.dramenix.manager.bean.BudgetDetailResponse
import com.dramenix.manager.bean.HttpResponseWrapper
import com.dramenix.manager.network.DrameNixApi
import com.dramenix.manager.utils.DrameNixUtils
import com.dramenix.manager.utils.Utils
import kotlinx.coroutines.launch

class BudgetDetailViewModel : ViewModel() {

    val budgetDetailResult = MutableLiveData<HttpResponseWrapper<BudgetDetailResponse>>()

    /**
     * The id defaults to null and is handed to the service call unchanged.
     */
    fun getBudgetDetail(id: Long? = null) {
        viewModelScope.launch {
            try {
                // Each call starts its own coroutine, so with overlapping requests the last one to
                // complete sets the value.
                budgetDetailResult.value = DrameNixApi.retrofitService.getBudgetDetail(id)
            } catch (e: Exception) {
                DrameNixUtils.showToast(Utils.getApp(), R.string.server_error)
            }
        }
    }

}
