/*
 * Saves a bill on the server and posts the returned MonthBillDetail wrapper to
 * addOrEditBillResult; on failure only a toast appears and observers get nothing.
 */
package com.dramenix.manager.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dramenix.manager.R
import com.dramenix.manager.bean.HttpResponseWrapper
import com.dramenix.manager.bean.MonthBillDetail
import com.dramenix.manager.network.DrameNixApi
import com.dramenix.manager.utils.DrameNixUtils
import com.dramenix.manager.utils.Utils
import kotlinx.coroutines.launch

class AddOrEditBillViewModel : ViewModel() {

    val addOrEditBillResult = MutableLiveData<HttpResponseWrapper<MonthBillDetail>>()

    /**
     * remark and id default to null so callers may omit them; all six values reach the service in
     * the order declared here.
     */
    fun addOrEditBill(
        amount: String,
        createDate: String,
        inOutId: Long,
        remark: String? = null,
        id: Long? = null,
        billingTime: String
    ) {
        // Each call starts its own coroutine, so with overlapping calls the last reply to arrive
        // sets the value.
        viewModelScope.launch {
            try {
                addOrEditBillResult.value = DrameNixApi.retrofitService.addOrEditBill(
                    amount,
                    createDate,
                    inOutId,
                    remark,
                    id,
                    billingTime
                )
            } catch (e: Exception) {
                DrameNixUtils.showToast(Utils.getApp(), R.string.server_error)
            }
        }
    }
}
