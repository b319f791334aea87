/*
 * Fetches the budget for a year and month and publishes the wrapped server response as LiveData.
 */
package com.dramenix.manager.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dramenix.manager.R
import com.dramenix.manager.bean.BudgetResponse
import com.dramenix.manager.bean.HttpResponseWrapper
import com.dramenix.manager.network.DrameNixApi
import com.dramenix.manager.utils.DrameNixUtils
import com.dramenix.manager.utils.Utils
import kotlinx.coroutines.launch

class BudgetViewModel : ViewModel() {

    val budgetResult = MutableLiveData<HttpResponseWrapper<BudgetResponse>>()

    /**
     * Year and month go to the service without checks; the coroutine is cancelled when the
     * ViewModel is cleared.
     */
    fun getBudget(year: Int, month: Int) {
        viewModelScope.launch {
            try {
                budgetResult.value = DrameNixApi.retrofitService.getBudget(year, month)
            } catch (e: Exception) {
                // Errors only raise a toast, leaving budgetResult at its previous value.
                DrameNixUtils.showToast(Utils.getApp(), R.string.server_error)
            }
        }
    }

}
