/*
 * Shows a splash layout, then after a delay either sends the user to the protocol screen or asks
 * the view model for remote configuration. When the configuration result has code 0, the update
 * config is saved to shared preferences as JSON, and the stored login info picks the next screen
 * before this one closes. A non-zero code only shows a toast and leaves the splash screen open,
 * with nothing here retrying the request.
 */
package com.dramenix.manager.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.activity.viewModels
import com.dramenix.manager.R
import com.dramenix.manager.base.BaseActivity
import com.dramenix.manager.bean.UpdateConfig
import com.dramenix.manager.utils.DrameNixUtils
import com.dramenix.manager.utils.SPUtils
import com.dramenix.manager.viewmodel.ConfigureViewModel

class SplashActivity: BaseActivity() {

    private val configureViewModel: ConfigureViewModel by viewModels()

    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // This observer does all navigation after configuration is requested, so it must be
        // registered before the delayed task can call getConfigures.
        configureViewModel.configureResult.observe(this) {
            if (it.code == 0) {
                // If data is null, the previously saved update config stays as it was, and
                // navigation still goes ahead.
                it.data?.run {
                    SPUtils.put(this@SplashActivity, "sp_update_config", DrameNixUtils.objToJson(updateConfig, UpdateConfig::class.java))
                }
                // Login info is kept as a string; a missing key returns the default "", which
                // counts as logged out.
                val loginJson = SPUtils.get(this, "sp_login_info", "")
                if (TextUtils.isEmpty(loginJson as String)) {
                    startActivity(Intent(this, UnLoginActivity::class.java))
                } else {
                    startActivity(Intent(this, MainPageActivity::class.java))
                }
                finish()
            } else {
                showShortToast(it.msg)
            }
        }
        // Holds the splash screen for 1000 ms. Config is requested only after the protocol has
        // been agreed. Leaving the screen first drops the task (onDestroy).
        handler.postDelayed({
            val isAgreed = SPUtils.get(this, "sp_agree_protocol", false) as Boolean
            if (isAgreed) {
                configureViewModel.getConfigures()
            } else {
                startActivity(Intent(this, ProtocolActivity::class.java))
                finish()
            }
        }, 1000)
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }
}
