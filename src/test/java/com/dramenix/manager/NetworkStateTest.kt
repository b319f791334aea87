/*
 * Checks that the connectivity receiver follows the resumed screen and that a lost connection is
 * told with a toast.
 */
package com.dramenix.manager

import android.content.Intent
import android.net.ConnectivityManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NetworkStateTest {
    @Before
    fun setUp() = Host.reset()

    @Test
    fun connectionLossReachesTheResumedScreenAndIsTold() {
        val app = RuntimeEnvironment.getApplication()
        val change = Intent(ConnectivityManager.CONNECTIVITY_ACTION)
        val protocol = Host.launch()
        assertEquals(1, shadowOf(app).getReceiversForIntent(change).size)
        // the paused screen's receiver is gone, the resumed one's is there
        tapLink(protocol.findViewById(R.id.tv1), "《用户协议》")
        assertEquals(1, shadowOf(app).getReceiversForIntent(change).size)
        Host.back()
        // After going back, the returning screen's receiver is again the only one.
        assertEquals(1, shadowOf(app).getReceiversForIntent(change).size)
        // With a network up, a change broadcast shows no toast.
        app.sendBroadcast(change)
        // Settling runs the broadcast's delivery on the main looper.
        Host.settle()
        assertNull(Host.toast())
        // With no active network, the next broadcast counts as a lost connection.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        app.sendBroadcast(change)
        Host.settle()
        assertEquals("网络连接已断开，请检查网络", Host.toast())
    }
}
