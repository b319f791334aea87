/*
 * Runs budget create, delete and modify calls against the server in coroutines scoped to the
 * ViewModel. Each call writes to its own LiveData, so an observer can tell which action finished.
 * The three calls do not wait for each other. If two run at once, their results can arrive in
 * either order.
 */
package com.dramenix.manager.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dramenix.manager.R
import com.dramenix.manager.bean.AddBudgetRequest
import com.dramenix.manager.bean.HttpResponseWrapper
import com.dramenix.manager.bean.ModifyBudgetRequest
import com.dramenix.manager.network.DrameNixApi
import com.dramenix.manager.utils.DrameNixUtils
import com.dramenix.manager.utils.Utils
import kotlinx.coroutines.launch

class AddBudgetViewModel: ViewModel() {
    val addBudgetResult = MutableLiveData<HttpResponseWrapper<Any>>()

    /**
     * Holds the reply to the most recent delete that did not throw.
     */
    val deleteBudgetResult = MutableLiveData<HttpResponseWrapper<Any>>()

    val modifyBudgetResult = MutableLiveData<HttpResponseWrapper<Any>>()

    fun addBudget(request: AddBudgetRequest) {
        viewModelScope.launch {
            try {
                addBudgetResult.value = DrameNixApi.retrofitService.addBudget(request)
            } catch (e: Exception) {
                DrameNixUtils.showToast(Utils.getApp(), R.string.server_error)
            }
        }
    }

    fun deleteBudget(id: Long) {
        viewModelScope.launch {
            try {
                // The budget is identified only by its id. Any check on whether that id exists is
                // left to the server's reply.
                deleteBudgetResult.value = DrameNixApi.retrofitService.deleteBudget(id)
            } catch (e: Exception) {
                DrameNixUtils.showToast(Utils.getApp(), R.string.server_error)
            }
        }
    }

    fun modifyBudget(request: ModifyBudgetRequest) {
        viewModelScope.launch {
            try {
                modifyBudgetResult.value = DrameNixApi.retrofitService.modifyBudget(request)
            } catch (e: Exception) {
                // On failure nothing is published, so an observer waiting for a change gets no
                // signal apart from the toast.
                DrameNixUtils.showToast(Utils.getApp(), R.string.server_error)
            }
        }
    }
}
