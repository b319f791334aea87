/*
 * Robolectric tests for the category settings screen and for adding a custom category. Settings
 * open from the record sheet's "设置" entry or through mine and then settings. income_recycler_view
 * lists used categories (expense by default, income after income_tv), and foot_recycler_view lists
 * unused ones. delete_iv moves a row between the two lists. The top-level helpers read row names
 * in layout order, find a row by its name and tap the nearest clickable ancestor.
 */
package com.dramenix.manager

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.dramenix.manager.activity.AddCategoryActivity
import com.dramenix.manager.activity.CategorySettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Jobs 12 (category settings) and 13 (add a custom category), and the rules they rest on. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class CategoryTest {
    /**
     * The expense categories in their expected default order.
     */
    private val outgo = listOf("餐饮", "交通", "购物", "娱乐", "居住", "医疗", "通讯", "日用", "教育", "服饰")

    @Before
    fun setUp() = Host.reset()

    @Test
    fun categorySettingsFromTheRecordDialog() {
        openFromRecordDialog()
        assertEquals(outgo, rows(R.id.income_recycler_view))
        // From the record sheet, two presets start out unused.
        assertEquals(listOf("旅行", "运动"), rows(R.id.foot_recycler_view))
        Host.click(R.id.delete_iv, row("餐饮"))
        Host.click(R.id.delete_iv, row("运动"))
        assertEquals(outgo.drop(1) + "运动", rows(R.id.income_recycler_view))
        // A used row moves to the unused list, and a restored row goes to the end of the used
        // list.
        assertEquals(listOf("餐饮", "旅行"), rows(R.id.foot_recycler_view))
        Host.click(R.id.income_tv)
        assertEquals(listOf("工资", "奖金", "理财", "兼职", "红包"), rows(R.id.income_recycler_view))
        Host.back()
        // Back on the record sheet, its grid follows the new order and ends with a "设置" entry.
        assertEquals(outgo.drop(1) + "运动" + "设置", rows(R.id.income_recycler_view, Host.roots().first()))
    }

    @Test
    fun fromSettingsEveryCategoryTheServerSentShows() {
        openFromSettings()
        assertEquals(outgo, rows(R.id.income_recycler_view))
        Host.click(R.id.income_tv)
        assertEquals(listOf("工资", "奖金", "理财", "兼职", "红包"), rows(R.id.income_recycler_view))
        assertEquals(listOf("其他"), rows(R.id.foot_recycler_view))
    }

    @Test
    fun addCustomCategoryAndRecordABillWithIt() {
        val book = openFromRecordDialog()
        Host.click(R.id.income_tv)
        Host.click("添加")
        assertTrue(Host.top is AddCategoryActivity)
        // The icon picker shows four groups.
        assertEquals(listOf("生活", "出行", "娱乐", "收入"), texts(R.id.category_tv))
        Host.click("完成")
        assertEquals("请输入类别名称", Host.toast())
        val group = Host.findText("出行")!!.parent as ViewGroup
        // Picks the second icon of the "出行" group; the server's list must then name that icon.
        tap(group.findViewById<RecyclerView>(R.id.sub_recycler_view).getChildAt(1))
        Host.type(R.id.name_edt, "外快")
        Host.click("完成")
        assertTrue(Host.top is CategorySettingActivity)
        assertEquals(listOf("工资", "奖金", "理财", "兼职", "红包", "外快"), rows(R.id.income_recycler_view))
        // Custom rows show the custom_tv marker.
        assertTrue(row("外快").findViewById<View>(R.id.custom_tv).isShown)
        assertTrue(Host.post("/api/account/in-out/qry", "bookId" to book).contains("icon_202_s"))
        Host.back()
        val dialog = Host.roots().first()
        tap(Host.findText("收入")!!)
        tap(Host.findText("外快")!!)
        Host.click(R.id.eight_tv, dialog)
        Host.click("完成")
        // Keying 8 with the new category records a bill shown as 8.00.
        assertTrue(Host.texts().containsAll(listOf("外快", "8.00")))
    }

    @Test
    fun aPresetMovesToUnusedACustomOneGoes() {
        val book = Host.signIn().bookId.toString()
        // A custom category is added on the server before the screen opens.
        Host.post("/api/account/in-out/add", "iconId" to "101", "name" to "宠物", "type" to "2", "bookId" to book)
        openFromSettings(signIn = false)
        assertEquals(outgo + "宠物", rows(R.id.income_recycler_view))
        // Only the one custom row carries the marker.
        assertEquals(1, Host.texts().count { it == "自定义" })
        Host.click(R.id.delete_iv, row("宠物"))
        Host.click(R.id.delete_iv, row("交通"))
        // Deleting the custom row drops it entirely, while the deleted preset moves to the front
        // of the unused list.
        assertEquals(outgo - "交通", rows(R.id.income_recycler_view))
        assertEquals(listOf("交通", "旅行", "运动"), rows(R.id.foot_recycler_view))
        Host.back()
        tap(Host.findText("类别设置")!!)
        // Reopening shows the same lists, so the server kept both changes.
        assertEquals(outgo - "交通", rows(R.id.income_recycler_view))
        assertEquals(listOf("交通", "旅行", "运动"), rows(R.id.foot_recycler_view))
    }

    @Test
    fun twoAnswersPendingEachMoveTheirOwnRow() {
        openFromSettings()
        // Both delete keys are clicked before settling, so both replies are pending at once.
        val taps = { names: List<String> -> names.map { row(it).findViewById<View>(R.id.delete_iv) }.forEach { it.performClick() }; Host.settle() }
        taps(listOf("餐饮", "交通"))
        assertEquals(outgo.drop(2), rows(R.id.income_recycler_view))
        // Compared as a set, since the rows may arrive in either order.
        assertEquals(setOf("餐饮", "交通", "旅行", "运动"), rows(R.id.foot_recycler_view).toSet())
        taps(listOf("旅行", "运动"))
        // The first eight used rows keep their order, and the two restored rows follow in either
        // order.
        assertEquals(outgo.drop(2) to setOf("旅行", "运动"), rows(R.id.income_recycler_view).let { it.take(8) to it.drop(8).toSet() })
    }

    @Test
    fun aDraggedOrderIsKeptByTheServer() {
        openFromSettings()
        // Restoring "运动" first puts it last in the used list.
        Host.click(R.id.delete_iv, row("运动"))
        val rv = shown(R.id.income_recycler_view)
        // The ItemTouchHelper attached to the list shows up among its item decorations.
        val helper = (0 until rv.itemDecorationCount).map { rv.getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().first()
        // Its callback is read from the private field mCallback by reflection.
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
        val moved = rv.findViewHolderForAdapterPosition(0)!!
        callback.onSelectedChanged(moved, ItemTouchHelper.ACTION_STATE_DRAG)
        // Moves the first row one step at a time to position 2, calling onMoved only when onMove
        // accepts, so "餐饮" ends after "交通" and "购物".
        for (to in 1..2) rv.findViewHolderForAdapterPosition(to)!!.let { if (callback.onMove(rv, moved, it)) callback.onMoved(rv, moved, to - 1, it, to, 0, 0) }
        // Ending the drag is what saves the order, as the reopen check below confirms.
        callback.clearView(rv, moved)
        Host.settle()
        val order = listOf("交通", "购物", "餐饮") + outgo.drop(3) + "运动"
        assertEquals(order, rows(R.id.income_recycler_view))
        Host.back()
        tap(Host.findText("类别设置")!!)
        assertEquals(order, rows(R.id.income_recycler_view))
    }

    private fun openFromRecordDialog(): String {
        val book = Host.signIn().bookId.toString()
        Host.launch()
        Host.click(R.id.add_iv)
        tap(Host.findText("设置")!!)
        assertTrue(Host.top is CategorySettingActivity)
        return book
    }

    private fun openFromSettings(signIn: Boolean = true) {
        if (signIn) Host.signIn()
        Host.launch()
        Host.click(R.id.mine_layout)
        Host.click("设置")
        tap(Host.findText("类别设置")!!)
        assertTrue(Host.top is CategorySettingActivity)
    }
}

/** The views that show under [root]. */
private fun shown(id: Int, root: View = Host.top.window.decorView) = Host.views(root).first { it.id == id } as RecyclerView

/** The names in the list [id] that shows, in their order on screen (without footers). */
private fun rows(id: Int, root: View = Host.top.window.decorView): List<String> {
    val rv = shown(id, root)
    // Footer rows are skipped, and the rest are sorted by layout position because child order need
    // not match it; only laid-out children are read.
    return (0 until rv.childCount).map { rv.getChildAt(it) }.filter { it.findViewById<View>(R.id.foot_recycler_view) == null }
        .sortedBy { rv.getChildLayoutPosition(it) }.map { it.findViewById<TextView>(R.id.name_tv).text.toString() }
}

/**
 * The name text's parent is the row, where delete_iv and custom_tv are looked up.
 */
private fun row(name: String) = Host.findText(name)!!.parent as View

/**
 * Texts of every view with that id in the top window, in tree order.
 */
private fun texts(id: Int) = Host.views(Host.top.window.decorView).filter { it.id == id }.map { (it as TextView).text.toString() }

/** Taps a view the way a finger does: the nearest view that takes the click. */
private fun tap(view: View) {
    var v: View? = view
    // Climbs to the nearest ancestor with a click listener; the !! fails the test if there is
    // none.
    while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
    Host.click(v!!)
}
