package com.dramenix.manager.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import com.dramenix.manager.utils.DrameNixUtils

/**
 * Registered by NetworkStateManager between onResume and onPause; tells the user when the
 * connection is lost.
 */
class NetworkStateReceive : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != ConnectivityManager.CONNECTIVITY_ACTION) {
            return
        }
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (manager.activeNetworkInfo?.isConnected != true) {
            DrameNixUtils.showToast(context, "网络连接已断开，请检查网络")
        }
    }
}
