package com.dramenix.manager.network

import android.content.IntentFilter
import android.net.ConnectivityManager

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * One shared observer. The receiver is active only between an owner's onResume and onPause.
 */
class NetworkStateManager : DefaultLifecycleObserver {
    companion object {
        val instance: NetworkStateManager = NetworkStateManager()
    }

    private lateinit var mNetworkStateReceive: NetworkStateReceive

    private constructor()

    override fun onResume(owner: LifecycleOwner) {
        // A new receiver is made on every resume, and onPause unregisters that one. onPause before
        // any onResume throws, because the lateinit field is still unset.
        mNetworkStateReceive = NetworkStateReceive()
        val intentFilter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        when (owner) {
            is AppCompatActivity -> {
                owner.registerReceiver(mNetworkStateReceive, intentFilter)
            }
            is Fragment -> {
                // A Fragment registers on its host activity; owners that are neither kind are
                // ignored.
                owner.requireActivity().let {
                    it.registerReceiver(mNetworkStateReceive, intentFilter)
                }
            }
            else -> {
            }
        }
    }

    override fun onPause(owner: LifecycleOwner) {
        when (owner) {
            is AppCompatActivity -> {
                owner.unregisterReceiver(mNetworkStateReceive)
            }
            is Fragment -> {
                owner.requireActivity().let {
                    it.unregisterReceiver(mNetworkStateReceive)
                }
            }
            else -> {
            }
        }
    }
}
