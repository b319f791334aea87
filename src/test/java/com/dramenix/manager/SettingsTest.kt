package com.dramenix.manager

import com.dramenix.manager.activity.CategorySettingActivity
import com.dramenix.manager.activity.SettingActivity
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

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
}
