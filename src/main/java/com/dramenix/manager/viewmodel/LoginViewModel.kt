/*
 * Runs the login screen's server calls (SMS code, picture code, picture-code check, login and
 * logout), each in its own coroutine on viewModelScope. Every call except logout writes its
 * wrapped response into its own LiveData, so the screen observes four separate streams. Failures
 * leave the matching LiveData unchanged and show a server-error toast with the Context the caller
 * passed in.
 */
package com.dramenix.manager.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dramenix.manager.R
import com.dramenix.manager.bean.HttpResponseWrapper
import com.dramenix.manager.bean.LoginResponse
import com.dramenix.manager.network.DrameNixApi
import com.dramenix.manager.utils.DrameNixUtils
import kotlinx.coroutines.launch

class LoginViewModel : ViewModel() {

    val loginResult = MutableLiveData<HttpResponseWrapper<LoginResponse>>()
    val getSmsCodeResult = MutableLiveData<HttpResponseWrapper<String>>()
    val getPicCodeResult = MutableLiveData<HttpResponseWrapper<String>>()
    val verifyPicCodeResult = MutableLiveData<HttpResponseWrapper<String>>()

    /**
     * Calls are not serialized: two quick taps launch two coroutines, and whichever finishes last
     * sets loginResult.
     */
    fun login(context: Context, mobile: String, smsCode: String) {
        viewModelScope.launch {
            try {
                loginResult.value = DrameNixApi.retrofitService.login(mobile, smsCode)
            } catch (e: Exception) {
                DrameNixUtils.showToast(context, R.string.server_error)
            }
        }
    }

    fun getSmsCode(context: Context, mobile: String) {
        viewModelScope.launch {
            try {
                getSmsCodeResult.value = DrameNixApi.retrofitService.getSmsCode(mobile)
            } catch (e: Exception) {
                DrameNixUtils.showToast(context, R.string.server_error)
            }
        }
    }

    fun getPicCode(context: Context, mobile: String) {
        viewModelScope.launch {
            try {
                getPicCodeResult.value = DrameNixApi.retrofitService.getPicCode(mobile)
            } catch (e: Exception) {
                DrameNixUtils.showToast(context, R.string.server_error)
            }
        }
    }

    fun verifyPicCode(context: Context, mobile: String, picCode: String) {
        viewModelScope.launch {
            try {
                verifyPicCodeResult.value =
                    DrameNixApi.retrofitService.verifyPicCode(mobile, picCode)
            } catch (e: Exception) {
                DrameNixUtils.showToast(context, R.string.server_error)
            }
        }
    }

    /**
     * Logout writes no LiveData and swallows every exception, so the caller gets no signal about
     * the outcome, and clearing the view model right after can cancel the call.
     */
    fun logout() {
        viewModelScope.launch {
            try {
                DrameNixApi.retrofitService.logout()
            } catch (e: Exception) {
                // Logout failures are ignored
            }
        }
    }
}
