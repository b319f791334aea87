/*
 * Loads the user's custom categories on a coroutine tied to this ViewModel and publishes the
 * wrapped response through LiveData. On any exception a server error toast appears and no new
 * value is set.
 */
package com.dramenix.manager.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dramenix.manager.R
import com.dramenix.manager.bean.CustomCategory
import com.dramenix.manager.bean.HttpResponseWrapper
import com.dramenix.manager.network.DrameNixApi
import com.dramenix.manager.utils.DrameNixUtils
import com.dramenix.manager.utils.Utils
import kotlinx.coroutines.launch

class CustomCategoryViewModel : ViewModel() {
    private val customCategoryResult = MutableLiveData<HttpResponseWrapper<List<CustomCategory>>>()
    /**
     * No declared type, so callers get the MutableLiveData itself, not a read-only LiveData.
     */
    fun getCustomCategoryResult() = customCategoryResult

    fun getCustomCategory() {
        viewModelScope.launch {
            try {
                // Each call replaces the whole list; there is no merging with earlier results.
                customCategoryResult.value = DrameNixApi.retrofitService.getCustomCategory()
            } catch (e: Exception) {
                DrameNixUtils.showToast(Utils.getApp(), R.string.server_error)
            }
        }
    }
}
