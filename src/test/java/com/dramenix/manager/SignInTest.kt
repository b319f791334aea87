/*
 * Covers signing in by phone and the ways a session ends. signInByPhone walks the whole flow: the
 * agreement checkbox, the phone check, the picture code dialog, the SMS code and its countdown,
 * then login. The other tests sign in through Host and make the server drop or refuse the token.
 * They then check that exactly one logged-out screen is left and loginInfo is cleared. Dialog
 * views are reached by passing Host.roots().first() to the Host helpers, and the right codes are
 * read from Host.server.
 */
package com.dramenix.manager

import android.view.View
import android.widget.ImageView
import com.dramenix.manager.activity.LoginActivity
import com.dramenix.manager.activity.LoginStep1Activity
import com.dramenix.manager.activity.MainPageActivity
import com.dramenix.manager.activity.SettingActivity
import com.dramenix.manager.activity.UnLoginActivity
import com.dramenix.manager.utils.DrameNixUtils
import com.dramenix.manager.utils.SPUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    @Before
    fun setUp() = Host.reset()

    private fun screens() = Host.activities.map { it.javaClass }

    private fun dialogPicture() = Host.roots().first().findViewById<ImageView>(R.id.pic_iv).drawable

    @Test
    fun signInByPhone() {
        // Consent is stored up front so launch goes straight to the logged-out screen and skips
        // the agreement screen.
        SPUtils.put(null, "sp_agree_protocol", true)
        val unLogin = Host.launch()
        Host.click("手机号登录")
        // With the agreement box unchecked, phone login only shows the alert and stays on this
        // screen.
        assertEquals(View.VISIBLE, unLogin.findViewById<View>(R.id.protocol_alert_tv).visibility)
        assertTrue(Host.top is UnLoginActivity)
        Host.click(R.id.check_btn)
        Host.click("手机号登录")
        // Only ten digits, so the number is rejected and the screen stays.
        Host.type(R.id.phone_edt, "2380013800")
        Host.click("下一步")
        assertEquals("请输入正确的手机号", Host.toast())
        assertTrue(Host.top is LoginStep1Activity)
        val mobile = Host.newMobile()
        Host.type(R.id.phone_edt, mobile)
        Host.click("下一步")
        assertTrue(Host.top is LoginActivity)

        // the server asks for a picture code first
        Host.click("确定")
        assertEquals("请输入图中字符", Host.toast())
        val first = dialogPicture()
        Host.click(R.id.refresh_iv, Host.roots().first())
        val refreshed = dialogPicture()
        // Refreshing sets a new drawable object; object identity is compared, not pixels.
        assertNotSame(first, refreshed)
        val code = Host.server.graphicCode(mobile)!!
        // Picks a code sure to be wrong: 1111 when the real one is 0000, otherwise 0000.
        Host.type(R.id.pic_edt, if (code == "0000") "1111" else "0000", Host.roots().first())
        Host.click("确定")
        assertEquals("图形验证码错误，请重新输入", Host.toast())
        // A wrong code also replaces the picture.
        assertNotSame(refreshed, dialogPicture())
        Host.type(R.id.pic_edt, Host.server.graphicCode(mobile)!!, Host.roots().first())
        Host.click("确定")
        assertTrue(Host.texts().contains("短信验证码已发送至$mobile"))
        // The resend countdown must read 50 to 59 seconds, leaving room for time already spent.
        assertTrue(Host.texts().any { it.matches(Regex("重发\\(5\\dS\\)")) })
        Host.settle(60000)
        assertTrue(Host.texts().contains("重新获取"))

        // A three-digit code is treated as not entered.
        Host.type(R.id.sms_code_edt, "123")
        Host.click("登录")
        assertEquals("请输入验证码", Host.toast())
        Host.type(R.id.sms_code_edt, Host.server.smsCode(mobile)!!)
        Host.click("登录")
        // Login leaves only the main screen, so every sign-in screen has been closed.
        assertEquals(listOf(MainPageActivity::class.java), screens())
        assertEquals(mobile, DrameNixUtils.loginInfo!!.mobile)
    }

    @Test
    fun signOutFromSettings() {
        Host.signIn()
        Host.launch()
        Host.click(R.id.mine_layout)
        Host.click("设置")
        Host.click("退出登录")
        Host.click("确定")
        assertEquals(listOf(UnLoginActivity::class.java), screens())
        assertNull(DrameNixUtils.loginInfo)
    }

    @Test
    fun sessionLossClosesEveryScreenButLoggedOut() {
        Host.signIn()
        Host.launch()
        Host.click(R.id.mine_layout)
        Host.click("设置")
        assertTrue(Host.top is SettingActivity)
        Host.server.expireTokens()
        Host.click(R.id.category_layout)
        assertEquals("登录已过期，请重新登录", Host.toast())
        // The category row's failing call ends the session: the toast shows and the stack drops to
        // the logged-out screen.
        assertEquals(listOf(UnLoginActivity::class.java), screens())
        assertNull(DrameNixUtils.loginInfo)
    }

    @Test
    fun sessionLossThatTwoAnswersReportLeavesOneLoggedOutScreen() {
        // the 时光 tab asks for its card bills and its banner at once, and both answers report it
        Host.signIn()
        Host.launch()
        Host.server.expireTokens()
        Host.click(R.id.moment_layout)
        // Two expiry reports still give one logged-out screen, not two.
        assertEquals(listOf(UnLoginActivity::class.java), screens())
        assertNull(DrameNixUtils.loginInfo)
    }

    @Test
    fun storedLoginTheServerNoLongerKnowsEndsLoggedOut() {
        // a restart with a token the server does not know: the main screen's first call answers code 2
        Host.signIn()
        // Rewrites only the stored login's accessToken, to gone, and keeps the rest of the stored
        // JSON, so launch restores a user whose token the server does not know.
        SPUtils.put(null, "sp_login_info", (SPUtils.get(null, "sp_login_info", "") as String).replace(Regex("\"accessToken\":\"\\w+\""), "\"accessToken\":\"gone\""))
        Host.launch()
        assertEquals("请先登录", Host.toast())
        assertEquals(listOf(UnLoginActivity::class.java), screens())
    }
}
