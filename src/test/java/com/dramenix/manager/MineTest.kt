/*
 * Checks the mine tab's month summary and budget ring and the personal-info screen for a user
 * signed in on the stub server. Bills and a budget are posted straight to the server, before
 * launch or while the app runs. Views are read from the mine fragment by id, so the same ids in
 * other tabs are never picked up.
 */
package com.dramenix.manager

import android.view.View
import android.widget.ImageView
import com.dramenix.manager.activity.BillAnalyzeActivity
import com.dramenix.manager.activity.BudgetActivity
import com.dramenix.manager.activity.MainPageActivity
import com.dramenix.manager.activity.PersonInfoActivity
import com.dramenix.manager.activity.SettingActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.time.LocalDate

/** Jobs 23-24: the mine tab and personal info. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class MineTest {
    private val now = LocalDate.now()

    @Before
    fun setUp() = Host.reset()

    /** The mine tab's view (ids such as name_tv recur in the other tabs). */
    private fun mine() = (Host.top as MainPageActivity).supportFragmentManager.findFragmentByTag("minePage")!!.requireView()

    private fun texts(vararg ids: Int) = ids.map { Host.text(it, mine()) }

    private fun shown(vararg ids: Int) = ids.map { mine().findViewById<View>(it).isShown }

    /** A bill of today (setup only), in the category named [cat]. */
    private fun bill(amount: String, cat: String) {
        // Looks the category up by name among both the income and the outgo lists and uses its id
        // for the bill.
        val c = JSONObject(Host.post("/api/account/in-out/qry")).getJSONObject("data")
        val id = listOf("inList", "outList").flatMap { k -> c.getJSONArray(k).let { a -> (0 until a.length()).map { a.getJSONObject(it) } } }
            .first { it.getString("name") == cat }.getString("id")
        // Dated today at a fixed time, so the bill falls in this month's summary.
        Host.post("/api/account/item/addOrEdit", "amount" to amount, "createDate" to "$now", "inOutId" to id, "billingTime" to "10:00")
    }

    @Test
    fun mineTabShowsTheMonthAndTheBudgetRingAndOpensThem() {
        val login = Host.signIn()
        bill("5000", "工资")
        bill("120.5", "餐饮")
        Host.launch()
        Host.click(R.id.mine_layout)
        val month = "%02d月".format(now.monthValue)
        // Rest is income less outgo: 5000.00 − 120.50 = 4879.50; both bills fall on one day, hence
        // 1 day and 2 bills.
        assertEquals(listOf("用户" + login.mobile.takeLast(4), "1", "2", month, "5000.00", "120.50", "4879.50"),
            texts(R.id.name_tv, R.id.bill_days_tv, R.id.bill_counts_tv, R.id.bill_month_tv, R.id.income_tv, R.id.expenditure_tv, R.id.rest_tv))
        assertEquals(listOf(false, true), shown(R.id.budget_layout, R.id.no_budget_tv))
        Host.click(R.id.bill_layout)
        assertTrue(Host.top is BillAnalyzeActivity)
        Host.back()

        // The budget is added after the tab was drawn, and the test taps the tab again before
        // checking the ring.
        Host.post("/api/account/budget/add", "year" to "${now.year}", "month" to "${now.monthValue}", "amount" to "1000", "category" to "1")
        Host.click(R.id.mine_layout)
        assertEquals(listOf(true, false), shown(R.id.budget_layout, R.id.no_budget_tv))
        // 879.50 of 1000.00 is 87.95% left and shows as 87%, so the percent is cut, not rounded.
        assertEquals(listOf("${month}总预算", "87%", "879.50", "1000.00", "120.50"),
            texts(R.id.budget_name_tv, R.id.rest_rate_tv, R.id.rest_budget_tv, R.id.current_budget_tv, R.id.current_outgo_tv))
        Host.click(R.id.budget_layout)
        assertTrue(Host.top is BudgetActivity)
        Host.back()
        Host.click("设置")
        assertTrue(Host.top is SettingActivity)
    }

    @Test
    fun personalInfoShowsTheAccount() {
        val login = Host.signIn()
        val account = JSONObject(Host.post("/api/user-device/info/person")).getJSONObject("data").getLong("account")
        Host.launch()
        Host.click(R.id.mine_layout)
        Host.click("个人信息")
        assertTrue(Host.top is PersonInfoActivity)
        assertEquals(listOf("$account", "用户" + login.mobile.takeLast(4), "男", "已绑定"), Shown.texts(R.id.id_tv, R.id.name_tv, R.id.gender_tv, R.id.phone_tv))
        val avatar = Host.top.findViewById<ImageView>(R.id.head_iv)
        // The avatar may arrive after the screen settles: this waits up to about 2 seconds in 20
        // ms steps, running queued tasks without moving the clock.
        repeat(100) { if (avatar.drawable == null) Thread.sleep(20).also { Host.settle(0) } }
        assertNotNull(avatar.drawable)
    }
}
