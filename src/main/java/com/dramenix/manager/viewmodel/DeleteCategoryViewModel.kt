/*
 * Each call launches its own coroutine in viewModelScope, so several deletes, re-adds or sorts may
 * run at once and answer in any order. Each LiveData keeps only the latest answer. A thrown
 * exception shows a server error toast and sets nothing, so an observer waiting for that id hears
 * nothing.
 */
package com.dramenix.manager.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dramenix.manager.R
import com.dramenix.manager.bean.HttpResponseWrapper
import com.dramenix.manager.bean.SortRequest
import com.dramenix.manager.network.DrameNixApi
import com.dramenix.manager.utils.DrameNixUtils
import com.dramenix.manager.utils.Utils
import kotlinx.coroutines.launch

/**
 * Delete, re-add and sort each report through their own LiveData, so an observer of one is never
 * triggered by another. Delete and re-add hand back the category id with the answer, so each
 * answer finds its own row.
 */
class DeleteCategoryViewModel : ViewModel() {

    private val deleteCategoryResult = MutableLiveData<Pair<Long, HttpResponseWrapper<Any>>>()
    fun getDeleteCategoryResult(): MutableLiveData<Pair<Long, HttpResponseWrapper<Any>>> = deleteCategoryResult

    private val reAddCategoryResult = MutableLiveData<Pair<Long, HttpResponseWrapper<Any>>>()
    fun getReAddCategoryResult(): MutableLiveData<Pair<Long, HttpResponseWrapper<Any>>> = reAddCategoryResult

    private val categorySortResult = MutableLiveData<HttpResponseWrapper<Any>>()
    /**
     * No declared type, so this returns the MutableLiveData itself.
     */
    fun getCategorySortResult() = categorySortResult

    fun deleteCategory(id: Long) {
        viewModelScope.launch {
            try {
                // For deleteCategory(7) the observer receives Pair(7, response), so it can match
                // the answer even after a later call has replaced the value.
                deleteCategoryResult.value = id to DrameNixApi.retrofitService.deleteCategory(id)
            } catch (e: Exception) {
                DrameNixUtils.showToast(Utils.getApp(), R.string.server_error)
            }
        }
    }

    fun reAddCategory(id: Long) {
        viewModelScope.launch {
            try {
                // Same pairing as delete, so re-adding id 7 yields Pair(7, response).
                reAddCategoryResult.value = id to DrameNixApi.retrofitService.reAddCategory(id)
            } catch (e: Exception) {
                DrameNixUtils.showToast(Utils.getApp(), R.string.server_error)
            }
        }
    }

    fun categorySort(sortRequest: SortRequest) {
        viewModelScope.launch {
            try {
                // Unlike delete and re-add, no id is attached; one sort request covers the whole
                // order.
                categorySortResult.value = DrameNixApi.retrofitService.categorySort(sortRequest)
            } catch (e: Exception) {
                DrameNixUtils.showToast(Utils.getApp(), R.string.server_error)
            }
        }
    }

}
