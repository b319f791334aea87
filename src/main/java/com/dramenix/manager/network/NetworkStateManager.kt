package com.dramenix.manager.network

import android.content.IntentFilter
import android.net.ConnectivityManager

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * One shared observer. Each owner's receiver is active only between its onResume and onPause.
 */
class NetworkStateManager : DefaultLifecycleObserver {
    companion object {
        val instance: NetworkStateManager = NetworkStateManager()
    }

    private val mNetworkStateReceives = HashMap<LifecycleOwner, NetworkStateReceive>()

    private constructor()

    override fun onResume(owner: LifecycleOwner) {
        // A new receiver is made on every resume, kept per owner, and the owner's onPause
        // unregisters that one, so an activity and its fragment each have their own.
        val networkStateReceive = NetworkStateReceive().also { mNetworkStateReceives[owner] = it }
        val intentFilter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        when (owner) {
            is AppCompatActivity -> {
                owner.registerReceiver(networkStateReceive, intentFilter)
            }
            is Fragment -> {
                // A Fragment registers on its host activity; owners that are neither kind are
                // ignored.
                owner.requireActivity().let {
                    it.registerReceiver(networkStateReceive, intentFilter)
                }
            }
            else -> {
            }
        }
    }

    override fun onPause(owner: LifecycleOwner) {
        val networkStateReceive = mNetworkStateReceives.remove(owner) ?: return
        when (owner) {
            is AppCompatActivity -> {
                owner.unregisterReceiver(networkStateReceive)
            }
            is Fragment -> {
                owner.requireActivity().let {
                    it.unregisterReceiver(networkStateReceive)
                }
            }
            else -> {
            }
        }
    }
}
