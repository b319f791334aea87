/*
 * Checks the settings screen reached from the Mine tab: it shows the version text, its category
 * row opens a page that back leaves, and its two agreement rows open web pages checked by the
 * shared assertWebPage. The second test calls the web page's chrome client file chooser directly.
 * It then answers the video capture request that call started with a recorded video, and checks
 * that the page's callback gets exactly that one uri.
 */
package com.dramenix.manager

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.webkit.ValueCallback
import android.webkit.WebView
import com.dramenix.manager.activity.CategorySettingActivity
import com.dramenix.manager.activity.SettingActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @Before
    fun setUp() = Host.reset()

    @Test
    fun settingsShowVersionAndOpenTheirPages() {
        Host.signIn()
        Host.launch()
        Host.click(R.id.mine_layout)
        Host.click("设置")
        assertTrue(Host.texts().contains("当前版本V1.0.1"))
        Host.click(R.id.category_layout)
        assertTrue(Host.top is CategorySettingActivity)
        Host.back()
        assertTrue(Host.top is SettingActivity)
        Host.click(R.id.user_protocol_layout)
        assertWebPage("用户协议", "https://agreement-host.example/agreement/service/index.html")
        Host.click(R.id.privacy_protocol_layout)
        assertWebPage("隐私协议", "https://agreement-host.example/agreement/privacy/index.html")
    }

    @Test
    fun aPageThatAsksForAVideoGetsTheRecording() {
        Host.signIn()
        Host.launch()
        Host.click(R.id.mine_layout)
        Host.click("设置")
        Host.click(R.id.user_protocol_layout)
        val page = Host.top
        val web = page.findViewById<WebView>(R.id.web_view)
        var got: Array<Uri>? = null
        // Called through the Robolectric shadow with no chooser parameters; got stays null until
        // the page hands a result to the callback.
        shadowOf(web).webChromeClient!!.onShowFileChooser(web, ValueCallback { got = it }, null)
        Host.settle()
        // single fails unless exactly one outgoing intent asks for video capture.
        val capture = Host.outside.single { it.action == MediaStore.ACTION_VIDEO_CAPTURE }
        val video = Uri.parse("content://camera/video/1")
        // Returns RESULT_OK with the video's uri to the page, as a camera app would.
        shadowOf(page).receiveResult(capture, Activity.RESULT_OK, Intent().setData(video))
        assertArrayEquals(arrayOf(video), got)
    }
}
