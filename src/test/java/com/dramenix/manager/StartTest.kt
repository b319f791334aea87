package com.dramenix.manager

import com.dramenix.manager.activity.ProtocolActivity
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Before
    fun setUp() = Host.reset()

    @Test
    fun firstRunShowsTheAgreement() {
        assertTrue(Host.launch() is ProtocolActivity)
    }
}
