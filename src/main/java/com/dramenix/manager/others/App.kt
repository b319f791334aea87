package com.dramenix.manager.others

import android.app.Application
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import coil.Coil
import coil.ImageLoader
import com.jeremyliao.liveeventbus.LiveEventBus
import com.dramenix.manager.utils.SPUtils
import com.dramenix.manager.utils.Utils

open class App : Application(), ViewModelStoreOwner {

    /**
     * One store for the whole app, so view models taken from it are shared by every screen.
     */
    private val appViewModelStore = ViewModelStore()

    override fun onCreate() {
        super.onCreate()
        Utils.init(this)
        // 已同意过协议的用户直接初始化；首次启动由协议页同意后调用 init()
        if (SPUtils.get(this, "sp_agree_protocol", false) as Boolean) {
            init()
        }
    }

    override fun getViewModelStore(): ViewModelStore {
        return appViewModelStore
    }

    /**
     * 获取app全局的ViewModelProvider
     */
    fun getAppViewModelProvider(activity: AppCompatActivity): ViewModelProvider {
        return ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(activity.application))
    }

    /**
     * 同意协议后才进行的初始化
     */
    fun init() {
        // Observers stay active in the background, so "ev_logout" also closes stopped screens.
        LiveEventBus.config().lifecycleObserverAlwaysActive(true).autoClear(false)
        Coil.setImageLoader(ImageLoader(this))
    }
}
