/*
 * Tests the update dialog the app shows when Host.server.latestVersion is 2 rather than 1. An
 * optional update can be closed, a forced one has no close button and downloads the package and
 * hands it to the installer, and the settings row checks for updates on demand. Each test sets
 * latestVersion and forceUpdate before launching. tearDown sets them back to 1 and false so a
 * later test is not offered an update.
 */
package com.dramenix.manager

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.dramenix.manager.activity.MainPageActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    @Before
    fun setUp() = Host.reset()

    @After
    fun tearDown() {
        Host.server.latestVersion = 1
        Host.server.forceUpdate = false
    }

    /**
     * The first of Host's window roots, where the update dialog's views are looked up.
     */
    private fun dialog() = Host.roots().first()

    @Test
    fun optionalUpdateCanBeClosed() {
        Host.server.latestVersion = 2
        Host.signIn()
        Host.launch()
        assertTrue(Host.texts().contains("发现新版本"))
        Host.click(R.id.close_iv, dialog())
        assertFalse(Host.texts().contains("发现新版本"))
        assertTrue(Host.top is MainPageActivity)
    }

    @Test
    fun forcedUpdateDownloadsAndHandsItToTheInstaller() {
        Host.server.latestVersion = 2
        Host.server.forceUpdate = true
        Host.signIn()
        val main = Host.launch()
        assertEquals(View.GONE, dialog().findViewById<View>(R.id.close_iv).visibility)
        val progress = dialog().findViewById<TextView>(R.id.progress_tv)
        Host.click("立即更新")
        // The download runs off the main thread, so this polls in real time until the installer
        // intent goes out. It waits up to 10 s in steps of 20 ms and settles after each step.
        val deadline = System.currentTimeMillis() + 10000
        while (Host.outside.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            Host.settle(0)
        }
        assertEquals("版本下载中100%", progress.text.toString())
        val install = Host.outside.single()
        assertEquals(Intent.ACTION_VIEW, install.action)
        // The apk is shared through the app's FileProvider at drameNix/app.apk, with read
        // permission granted to the installer.
        assertEquals(Uri.parse("content://com.dramenix.manager.FileProvider/drameNix/app.apk"), install.data)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // The downloaded file in the cache directory holds 512 bytes.
        assertEquals(512L, File(main.cacheDir, "drameNix/app.apk").length())
    }

    @Test
    fun settingsCheckUpdate() {
        Host.signIn()
        Host.launch()
        Host.click(R.id.mine_layout)
        Host.click("设置")
        Host.click(R.id.update_layout)
        // With latestVersion still 1 the check only shows a toast; at 2 the same row opens the
        // dialog.
        assertEquals("当前为最新版本无需更新", Host.toast())
        Host.server.latestVersion = 2
        Host.click(R.id.update_layout)
        assertTrue(Host.texts().contains("发现新版本"))
    }
}
