/*
 * Base fragment that stores its host activity in onAttach and fetches SharedViewModel through the
 * App's provider in onCreate. onAttach runs before onCreate, so mActivity is already set when the
 * provider is requested. The helpers that use mActivity!! throw if they are called before attach.
 */
package com.dramenix.manager.base

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.dramenix.manager.others.App
import com.dramenix.manager.utils.DrameNixUtils

open class BaseFragment : Fragment() {
    protected var mActivity: AppCompatActivity? = null

    protected lateinit var sharedViewModel: SharedViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sharedViewModel = getAppViewModelProvider()[SharedViewModel::class.java]
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // This cast throws if the host is not an AppCompatActivity.
        mActivity = context as AppCompatActivity
    }

    fun showShortToast(text: String?) {
        DrameNixUtils.showToast(mActivity!!.applicationContext, text)
    }

    /**
     * 获取app全局的ViewModelProvider
     */
    protected fun getAppViewModelProvider(): ViewModelProvider {
        return (mActivity!!.applicationContext as App).getAppViewModelProvider(mActivity!!)
    }

    /**
     * 获取当前fragment的ViewModelProvider
     */
    protected fun getFragmentViewModelProvider(fragment: Fragment): ViewModelProvider {
        return ViewModelProvider(fragment, fragment.defaultViewModelProviderFactory)
    }

    /**
     * 获取Activity级别的ViewModelProvider
     */
    protected fun getActivityViewModelProvider(activity: AppCompatActivity): ViewModelProvider {
        return ViewModelProvider(activity, activity.defaultViewModelProviderFactory)
    }
}
