/*
 * Robolectric tests for the total budget and category budgets. setUp resets Host, signs in and
 * maps the book's expense category names to ids; outgo uses that map to post today's spending, and
 * total posts this month's total budget. Tests then open budgets from home or the mine tab and
 * check the remaining amount, the rate and the over-spend label. For category budgets they also
 * check selection state read straight from the list adapter's BudgetRoot data.
 */
package com.dramenix.manager

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dramenix.manager.activity.AddBudgetActivity
import com.dramenix.manager.activity.BudgetActivity
import com.dramenix.manager.bean.BudgetRoot
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.time.LocalDate

/** Jobs 14 (budgets) and 15 (add or edit a category budget), and the rules they rest on. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class BudgetTest {
    /**
     * The expected title of this month's total budget, e.g. "03月总预算".
     */
    private val month = "%02d月总预算".format(LocalDate.now().monthValue)
    /**
     * Set in setUp before each test runs; a later duplicate name overwrites an earlier one.
     */
    private lateinit var cats: Map<String, String>

    @Before
    fun setUp() {
        Host.reset()
        val book = Host.signIn().bookId.toString()
        val all = JSONObject(Host.post("/api/account/in-out/qry", "bookId" to book)).getJSONObject("data").getJSONArray("outList")
        cats = (0 until all.length()).associate { all.getJSONObject(it).let { c -> c.getString("name") to c.getString("id") } }
    }

    @Test
    fun totalBudgetFromHomeIsAskedForSetModifiedAndCleared() {
        outgo("餐饮", "300")
        Host.launch()
        Host.click("预算")
        assertTrue(Host.top is BudgetActivity)
        assertTrue(Host.texts().contains("设置总预算"))
        Host.click("确定")
        assertEquals("请输入预算", Host.toast())
        enter("1000")
        // Budget 1000 and spent 300 give remaining 700.00 and rate 700 / 1000 = 70%.
        assertTrue(Host.texts().containsAll(listOf(month, "700.00", "1000.00", "300.00", "70%")))
        assertFalse(Host.texts().contains("已超支"))
        Host.click("编辑")
        Host.click("修改预算")
        enter("200")
        // Budget 200 and spent 300 give (200 − 300) / 200 = −50%, and "已超支" replaces the
        // remaining-budget label.
        assertTrue(Host.texts().containsAll(listOf("已超支", "-50%", "200.00", "300.00")))
        assertFalse(Host.texts().contains("剩余预算 "))
        Host.click("编辑")
        Host.click("清除预算")
        Host.click("确定")
        // Clearing brings back the set-budget prompt and a 0% rate.
        assertTrue(Host.texts().containsAll(listOf("设置总预算", "0%")))
    }

    @Test
    fun theMineTabsBudgetRingOpensBudgets() {
        outgo("交通", "100")
        total("500")
        Host.launch()
        Host.click(R.id.mine_layout)
        // The mine tab's ring shows 500 − 100 = 400.00 and 80%.
        assertTrue(Host.texts().containsAll(listOf("400.00", "80%")))
        Host.click(R.id.budget_layout)
        assertTrue(Host.top is BudgetActivity)
        assertTrue(Host.texts().containsAll(listOf(month, "400.00", "500.00", "100.00", "80%")))
    }

    @Test
    fun rateIsTruncatedAndABudgetSpentToTheEndIsNotExceeded() {
        outgo("餐饮", "100")
        total("300")
        Host.launch()
        Host.click("预算")
        // 200 / 300 is 66.67%, shown truncated as 66%.
        assertTrue(Host.texts().containsAll(listOf("200.00", "66%")))
        Host.click("编辑")
        Host.click("修改预算")
        enter("100")
        // A budget spent exactly to zero keeps the remaining label and is not marked over-spent.
        assertTrue(Host.texts().containsAll(listOf("0.00", "0%", "剩余预算 ")))
        assertFalse(Host.texts().contains("已超支"))
    }

    @Test
    fun categoryBudgetIsAddedEditedAndCleared() {
        outgo("餐饮", "120")
        outgo("交通", "30")
        total("1000")
        Host.launch()
        Host.click("预算")
        tap(Host.findText("+ 添加分类预算")!!)
        assertTrue(Host.top is AddBudgetActivity)
        // The checks run in order: name, then amount, then at least one expense category.
        Host.click("完成")
        assertEquals("请输入类别名称", Host.toast())
        Host.type(R.id.name_edt, "吃饭")
        Host.click("完成")
        assertEquals("请输入预算", Host.toast())
        Host.type(R.id.amount_edt, "100")
        Host.click("完成")
        assertEquals("请选择支出项", Host.toast())
        tap(icon("日常支出", 0))
        Host.click("完成")
        assertTrue(Host.top is BudgetActivity)
        // The first icon's spending is 120 against 100, giving −20%.
        assertTrue(Host.texts().containsAll(listOf("吃饭", "已超支", "-20%", "100.00", "120.00")))
        Host.click("设置")
        Host.click("修改分预算")
        assertEquals(listOf("吃饭", "100.00"), listOf(R.id.name_edt, R.id.amount_edt).map { Host.top.findViewById<EditText>(it).text.toString() })
        // The edit form marks the first icon selected and the second not.
        assertEquals(listOf(true, false), groups()[0].categoryVOList.take(2).map { it.select })
        Host.type(R.id.amount_edt, "200")
        tap(icon("日常支出", 1))
        Host.click("完成")
        // Adding the second icon makes the spending 150 against 200: remaining 50.00, rate 25%.
        assertTrue(Host.texts().containsAll(listOf("吃饭", "50.00", "25%", "200.00", "150.00")))
        Host.click("设置")
        Host.click("清除分预算")
        Host.click("确定")
        assertFalse(Host.texts().contains("吃饭"))
    }

    @Test
    fun aGroupsCheckSelectsAllAndFollowsItsCategories() {
        outgo("餐饮", "10")
        outgo("服饰", "5")
        Host.post("/api/account/in-out/add", "iconId" to "101", "name" to "宠物", "type" to "2")
        total("1000")
        Host.launch()
        Host.click("预算")
        tap(Host.findText("+ 添加分类预算")!!)
        // The group row's check_layout selects every category in that group.
        tap(Host.findText("日常支出")!!.parent.parent.let { (it as View).findViewById<View>(R.id.check_layout) })
        assertTrue(groups()[0].selectAll && groups()[0].categoryVOList.all { it.select })
        // The second group is left untouched.
        assertFalse(groups()[1].selectAll || groups()[1].categoryVOList.any { it.select })
        tap(icon("日常支出", 9))
        assertFalse(groups()[0].selectAll)
        tap(icon("日常支出", 9))
        // Unselecting one category clears the group's selectAll, and reselecting it sets selectAll
        // again.
        assertTrue(groups()[0].selectAll)
        Host.type(R.id.name_edt, "日常")
        Host.type(R.id.amount_edt, "100")
        Host.click("完成")
        // Spending 10 + 5 = 15 against 100 leaves 85%.
        assertTrue(Host.texts().containsAll(listOf("日常", "15.00", "85%")))
    }

    private fun outgo(cat: String, amount: String) = Host.post("/api/account/item/addOrEdit", "amount" to amount,
        "createDate" to LocalDate.now().toString(), "inOutId" to cats.getValue(cat), "billingTime" to "12:00")

    private fun total(amount: String) = LocalDate.now().let {
        // Posts this month's budget with category "1", which the tests read as the total budget.
        Host.post("/api/account/budget/add", "year" to "${it.year}", "month" to "${it.monthValue}", "amount" to amount, "category" to "1")
    }

    /** Types [amount] into the amount dialog that shows and confirms it. */
    private fun enter(amount: String) {
        // The amount dialog's field is the first EditText in the topmost root.
        views(Host.roots().first()).filterIsInstance<EditText>().first().setText(amount)
        Host.click("确定")
    }

    @Suppress("UNCHECKED_CAST")
    private fun groups() = (Host.top.findViewById<RecyclerView>(R.id.recycler_view).adapter as BaseQuickAdapter<BudgetRoot, *>).data

    private fun icon(group: String, i: Int) =
        (Host.findText(group)!!.parent.parent as View).findViewById<RecyclerView>(R.id.sub_recycler_view).getChildAt(i)

    /**
     * Depth-first, with the parent listed before its children.
     */
    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    private fun tap(view: View) {
        var v: View? = view
        // Climbs to the nearest ancestor with a click listener; the !! fails the test if there is
        // none.
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        Host.click(v!!)
    }
}
