/*
 * Tests how the app starts: the agreement screen on a first run, agreeing or declining, later runs
 * with and without a stored login, and the agreement links on both the agreement screen and the
 * logged-out screen. The top-level tapLink and assertWebPage are also used by SettingsTest.
 * assertWebPage presses back at the end, so after it the caller is again on the screen that opened
 * the page.
 */
package com.dramenix.manager

import android.text.Spanned
import android.text.style.ClickableSpan
import android.webkit.WebView
import android.widget.TextView
import com.dramenix.manager.activity.MainPageActivity
import com.dramenix.manager.activity.ProtocolActivity
import com.dramenix.manager.activity.UnLoginActivity
import com.dramenix.manager.activity.WebViewActivity
import com.dramenix.manager.utils.SPUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Taps the link [label] inside [tv]'s text, as a finger on the span does. */
fun tapLink(tv: TextView, label: String) {
    val text = tv.text as Spanned
    val at = text.indexOf(label)
    // getSpans over the label's first character must find exactly one ClickableSpan, or single
    // throws; that span gets the click.
    text.getSpans(at, at + 1, ClickableSpan::class.java).single().onClick(tv)
    Host.settle()
}

/** The web page shows with [title] in its title bar and loads [url]; goes back from it. */
fun assertWebPage(title: String, url: String) {
    // The cast fails the test when the top screen is not a WebViewActivity.
    val web = Host.top as WebViewActivity
    assertEquals(title, web.findViewById<TextView>(R.id.title_tv).text.toString())
    // lastLoadedUrl is the Robolectric shadow's record of the last URL the WebView was asked to
    // load.
    assertEquals(url, shadowOf(web.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
    Host.back()
}

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Before
    fun setUp() = Host.reset()

    @Test
    fun firstRunAgreeStoresConsentFetchesConfigAndOpensLoggedOut() {
        assertTrue(Host.launch() is ProtocolActivity)
        Host.click("同意")
        assertEquals(listOf(UnLoginActivity::class.java), Host.activities.map { it.javaClass })
        assertEquals(true, SPUtils.get(null, "sp_agree_protocol", false))
        // The config fetched on agreeing is stored as text; constraintUpdate inside it shows it
        // arrived.
        assertTrue((SPUtils.get(null, "sp_update_config", "") as String).contains("constraintUpdate"))
    }

    @Test
    fun disagreeClosesTheApp() {
        Host.launch()
        Host.click("不同意")
        // Declining finishes every activity and leaves consent unstored or false.
        assertTrue(Host.activities.isEmpty())
        assertEquals(false, SPUtils.get(null, "sp_agree_protocol", false))
    }

    @Test
    fun laterRunOpensLoggedOut() {
        SPUtils.put(null, "sp_agree_protocol", true)
        assertTrue(Host.launch() is UnLoginActivity)
    }

    @Test
    fun signedInRunOpensMainAsTheStoredUser() {
        val login = Host.signIn()
        assertTrue(Host.launch() is MainPageActivity)
        assertTrue(Host.texts().containsAll(listOf("明细", "图表", "时光", "我的")))
        Host.click(R.id.mine_layout)
        // the stored login's token went with the call: the server answered for this user
        assertTrue(Host.texts().contains("用户" + login.mobile.takeLast(4)))
    }

    @Test
    fun agreementLinksOpenTheirPages() {
        val protocol = Host.launch()
        tapLink(protocol.findViewById(R.id.tv1), "《用户协议》")
        assertWebPage("用户协议", "https://agreement.example/agreement/service/index.html")
        tapLink(protocol.findViewById(R.id.tv1), "《隐私协议》")
        assertWebPage("隐私协议", "https://agreement.example/agreement/privacy/index.html")
        Host.click("同意")
        // After agreeing, the logged-out screen's links open pages on a different host from the
        // agreement screen's links.
        tapLink(Host.top.findViewById(R.id.protocol_tv), "《用户协议》")
        assertWebPage("用户协议", "https://docs.example/agreement/service/index.html")
        tapLink(Host.top.findViewById(R.id.protocol_tv), "《隐私协议》")
        assertWebPage("隐私协议", "https://docs.example/agreement/privacy/index.html")
    }
}
