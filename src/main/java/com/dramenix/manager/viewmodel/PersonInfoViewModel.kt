/*
 * Loads person info through the shared Retrofit service in a coroutine tied to the ViewModel and
 * publishes the wrapped response in personInfoResult.
 */
package com.dramenix.manager.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dramenix.manager.R
import com.dramenix.manager.bean.HttpResponseWrapper
import com.dramenix.manager.bean.PersonInfo
import com.dramenix.manager.network.DrameNixApi
import com.dramenix.manager.utils.DrameNixUtils
import com.dramenix.manager.utils.Utils
import kotlinx.coroutines.launch

class PersonInfoViewModel : ViewModel() {
    val personInfoResult = MutableLiveData<HttpResponseWrapper<PersonInfo>>()

    fun getPersonInfo() {
        viewModelScope.launch {
            try {
                personInfoResult.value = DrameNixApi.retrofitService.getPersonInfo()
            } catch (e: Exception) {
                // There is no error LiveData here, so on failure observers of personInfoResult get
                // no new value and the toast is the only feedback.
                DrameNixUtils.showToast(Utils.getApp(), R.string.server_error)
            }
        }
    }
}
