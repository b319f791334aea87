/*
 * Robolectric UI tests for the assets screens, run against the server that Host.post reaches. Each
 * test starts from Host.reset and signs in. Most tests seed accounts through the add endpoint,
 * open the overview from the home screen, and then check the totals, the grouping, the form's
 * validation toasts or the detail screen's paging, adjust, edit and delete. Shown reads view texts
 * by id. It also taps the nearest clickable ancestor of a text, so rows whose click listener sits
 * on a parent view can be reached.
 */
package com.dramenix.manager

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dramenix.manager.activity.AddOrEditAssetActivity
import com.dramenix.manager.activity.AssetDetailActivity
import com.dramenix.manager.activity.AssetManagerActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** What shows on the top screen and its dialogs, and taps on it (shared by the tests of jobs 16-24). */
object Shown {
    /**
     * Returns one text per id in the order given, so one assertion can compare several fields as a
     * list.
     */
    fun texts(vararg ids: Int) = ids.map { Host.text(it) }

    /** Taps what handles a tap around the text [text] (a list row, say). */
    fun tap(text: String) = Host.click(Host.roots().flatMap { Host.views(it) }.filter { it is TextView && it.text.toString() == text }
        .firstNotNullOfOrNull { tapped(it) } ?: throw AssertionError("no \"$text\" to tap: ${Host.texts()}"))

    /**
     * Climbs the parents until one has a click listener and returns null at the root, so tap moves
     * on to the next matching TextView before failing with all shown texts.
     */
    private fun tapped(v: View): View? = if (v.hasOnClickListeners()) v else (v.parent as? View)?.let { tapped(it) }
}

/** Jobs 16-18: the assets overview, adding an account, an account's detail. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class AssetTest {
    /**
     * Runs before each test so accounts and open screens from one test do not carry into the next.
     */
    @Before
    fun setUp() = Host.reset()

    /**
     * Fails at seeding time unless the JSON reply's "code" is 0, so a rejected account shows here
     * rather than as a wrong total later.
     */
    private fun add(vararg f: Pair<String, String>) = assertEquals(0, JSONObject(Host.post("/api/account/assets/add", *f)).getInt("code"))

    /** Home → 资产. */
    private fun openOverview() {
        Host.launch()
        Host.click("资产")
        // Stops the test early if tapping "资产" did not bring the assets screen to the top.
        assertTrue(Host.top is AssetManagerActivity)
    }

    @Test
    fun overviewNetsLiabilitiesAndGroupsByCategory() {
        Host.signIn()
        add("assetsCategoryId" to "2", "assetsItemId" to "201", "balance" to "1200.50")
        add("assetsCategoryId" to "2", "assetsItemId" to "202", "balance" to "99.50")
        add("assetsCategoryId" to "1", "balance" to "500")
        add("assetsCategoryId" to "6", "assetsItemId" to "601", "balance" to "300", "cardNum" to "1234")
        openOverview()
        // Net 1200.50 + 99.50 + 500 − 300 = 1500.00; assets 1800.00; debts 300.00, so the test
        // expects category 6's balance on the debt side.
        assertEquals(listOf("1500.00", "1800.00", "300.00"), Shown.texts(R.id.net_asset_tv, R.id.asset_tv, R.id.debt_tv))
        // Drops the header texts before the first "现金" so only the grouped list is compared.
        val t = Host.texts().let { it.drop(it.indexOf("现金")) }
        // Each group shows its name and total, then its accounts and balances; "网络账户" is 1200.50 +
        // 99.50 = 1300.00.
        val groups = listOf("现金", "500.00", "现金", "500.00", "网络账户", "1300.00", "支付宝", "1200.50", "微信钱包", "99.50",
            "信用卡", "300.00", "工商银行信用卡", "300.00")
        // Filtering down to the expected strings checks both that they are present and their order
        // on screen, ignoring other labels.
        assertEquals(groups, t.filter { it in groups })
    }

    @Test
    fun addAccountWithSubTypeAndCardNumber() {
        Host.signIn()
        openOverview()
        Host.click("添加资产")
        Shown.tap("储蓄卡")
        Shown.tap("招商银行")
        // Once a sub-type is picked, the name field is disabled and the account takes the picked
        // name.
        assertFalse((Host.top as AddOrEditAssetActivity).findViewById<EditText>(R.id.name_edt).isEnabled)
        assertEquals("余额", Host.text(R.id.amount))
        Host.click("保存")
        // Saving without an amount must only toast and leave the form open.
        assertEquals("请输入金额", Host.toast())
        Host.type(R.id.amount_edt, "2000")
        Host.type(R.id.card_num_edt, "6222001234")
        Host.click("保存")
        assertTrue(Host.top is AssetManagerActivity)
        // Two activities left means saving finished the form back onto the overview instead of
        // stacking another screen.
        assertEquals(2, Host.activities.size)
        assertEquals("2000.00", Host.text(R.id.net_asset_tv))
        assertTrue(Host.texts().containsAll(listOf("储蓄卡", "招商银行", "2000.00")))
    }

    @Test
    fun addLiabilityWithoutSubTypeNeedsAName() {
        Host.signIn()
        openOverview()
        Host.click("添加资产")
        // This type goes straight to the form without a sub-type list, and its amount is labelled
        // "欠款".
        Shown.tap("其他负债")
        assertEquals("欠款", Host.text(R.id.amount))
        Host.type(R.id.amount_edt, "800")
        Host.click("保存")
        // Without a sub-type the name is required, and it is checked after the amount.
        assertEquals("请输入名称", Host.toast())
        Host.type(R.id.name_edt, "借朋友")
        Host.click("保存")
        // A lone liability gives net −800.00, assets 0.00, debts 800.00.
        assertEquals(listOf("-800.00", "0.00", "800.00"), Shown.texts(R.id.net_asset_tv, R.id.asset_tv, R.id.debt_tv))
        assertTrue(Host.texts().containsAll(listOf("其他负债", "借朋友")))
    }

    @Test
    fun detailPagesHistoryAdjustsEditsAndDeletes() {
        Host.signIn()
        add("assetsCategoryId" to "1", "balance" to "100")
        // The seeded cash account is the only one, so it is the first item of the first category
        // in the query reply.
        val id = JSONObject(Host.post("/api/account/assets/qry")).getJSONObject("data").getJSONArray("userCategoryList")
            .getJSONObject(0).getJSONArray("itemList").getJSONObject(0).getString("id")
        // Together with the add, these eleven edits leave twelve history records, more than one
        // page of ten.
        for (i in 1..11) Host.post("/api/account/assets/amt/edit", "id" to id, "balance" to "${100 + i}")
        openOverview()
        Shown.tap("现金")
        assertTrue(Host.top is AssetDetailActivity)
        val records = { Host.top.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount }
        assertEquals(10, records())
        // Asks the refresh layout for the next page, then settles so the reply is handled before
        // counting.
        val more = { Host.top.findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoLoadMore(); Host.settle() }
        // With the server stopped, the failed load must keep the ten rows already shown.
        Host.server.stop()
        more()
        Host.server.start()
        assertEquals(10, records())
        more()
        // After the restart, the next page brings the remaining two records.
        assertEquals(12, records())

        Host.click("金额调整")
        Host.click("确定")
        assertEquals("请输入金额", Host.toast())
        // The adjust dialog's field is the first EditText in the topmost root.
        Host.views(Host.roots().first()).filterIsInstance<EditText>().first().setText("250")
        Host.click("确定")
        assertEquals("250.00", Host.text(R.id.amount_tv))
        // The new balance must show in both amount_tv and price_tv.
        assertEquals("250.00", Host.text(R.id.price_tv))

        Host.click("编辑")
        // The edit form opens prefilled with the name and the adjusted balance.
        assertEquals(listOf("现金", "250.00"), Shown.texts(R.id.name_edt, R.id.amount_edt))
        Host.type(R.id.amount_edt, "260")
        Host.type(R.id.remark_edt, "零钱")
        Host.click("保存")
        assertTrue(Host.top is AssetDetailActivity)
        assertEquals(listOf("260.00", "零钱"), Shown.texts(R.id.amount_tv, R.id.remark_tv))

        Host.click("删除")
        assertTrue(Host.texts().contains("确定删除资产"))
        Host.click("确定")
        // Confirming the delete returns to the overview, where no cash account or asset total is
        // left.
        assertTrue(Host.top is AssetManagerActivity)
        assertEquals("0.00", Host.text(R.id.asset_tv))
        assertFalse(Host.texts().contains("现金"))
    }
}
