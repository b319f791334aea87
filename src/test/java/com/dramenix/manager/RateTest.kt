/*
 * Drives the rate converter through its screens on a 1200dp-tall screen. Each test signs in, opens
 * the converter from the Mine tab, then types amounts, swaps sides or picks currencies and reads
 * back the fields. enter focuses a field before setting its text. sides returns the left name,
 * left amount, right name and right amount in that order, which is the order every list assertion
 * here uses.
 */
package com.dramenix.manager

import android.widget.EditText
import android.widget.TextView
import com.dramenix.manager.activity.RateConversionActivity
import com.dramenix.manager.activity.SwitchMoneyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job 21: currency conversion and the indexed currency list. The server's rates per 1 CNY: USD 0.138, EUR 0.127. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class RateTest {
    @Before
    fun setUp() = Host.reset()

    /** Types into a field as a user does: it gets the focus first. */
    private fun enter(id: Int, s: String) {
        Host.top.findViewById<EditText>(id).apply { requestFocus(); setText(s) }
        Host.settle(0)
    }

    private fun sides() = Shown.texts(R.id.left_name_tv, R.id.left_amount_edt, R.id.right_name_tv, R.id.right_amount_edt)

    /** Mine tab → 汇率换算. */
    private fun openConverter() {
        Host.signIn()
        Host.launch()
        Host.click(R.id.mine_layout)
        Host.click("汇率换算")
        assertTrue(Host.top is RateConversionActivity)
    }

    @Test
    fun convertsBothWaysSwapsAndChangesACurrency() {
        openConverter()
        assertEquals(listOf("人民币", "", "美元", ""), sides())
        // A lone decimal point is not a number, so the right side stays empty instead of
        // converting.
        enter(R.id.left_amount_edt, ".")
        assertEquals("", Host.text(R.id.right_amount_edt))
        enter(R.id.left_amount_edt, "100")
        // 100 × 0.138 = 13.8, shown with two decimals.
        assertEquals("13.80", Host.text(R.id.right_amount_edt))
        enter(R.id.right_amount_edt, "27.6")
        // Typing on the right converts back: 27.6 / 0.138 = 200.
        assertEquals("200.00", Host.text(R.id.left_amount_edt))
        Host.click("互换")
        // The swap exchanges the currencies but keeps the left amount, 200, and recomputes the
        // right: 200 / 0.138 = 1449.275…, rounded to 1449.28.
        assertEquals(listOf("美元", "200.00", "人民币", "1449.28"), sides())

        Host.click(R.id.right_name_tv)
        assertTrue(Host.top is SwitchMoneyActivity)
        Shown.tap("欧元 EUR")
        // Changing the right currency keeps 200 USD and recomputes the right: 200 × 0.127 / 0.138
        // ≈ 184.058, rounded to 184.06.
        assertEquals(listOf("美元", "200.00", "欧元", "184.06"), sides())
    }

    private fun pick(side: Int, currency: String) {
        Host.click(side)
        Shown.tap(currency)
    }

    @Test
    fun aNewCurrencyKeepsTheAmountOnTheOtherSide() {
        openConverter()
        enter(R.id.left_amount_edt, "1")
        pick(R.id.right_name_tv, "日元 JPY")
        pick(R.id.left_name_tv, "英镑 GBP")
        // Each pick keeps the amount on the side not picked and recomputes the picked side. After
        // the right pick the left stays 1; after the left pick the right keeps its JPY amount.
        assertEquals(listOf("英镑", "0.11", "日元", "20.80"), sides())
        pick(R.id.left_name_tv, "日元 JPY")
        // Both sides are JPY now, so typing 1000 on the right also makes the left 1000, and the
        // next right pick must keep that left amount.
        enter(R.id.right_amount_edt, "1000")
        pick(R.id.right_name_tv, "英镑 GBP")
        assertEquals(listOf("日元", "1000.00", "英镑", "5.24"), sides())
    }

    @Test
    fun currencyListPutsTheCommonGroupFirstAndSearchesTheLetterGroups() {
        openConverter()
        Host.click(R.id.left_code_tv)
        val t = Host.texts()
        val titles = t.filter { it == "常用" || it.matches(Regex("[A-Z]")) }
        // Titles are any text that is 常用 or a single capital letter; the common group comes before
        // the letter groups.
        assertEquals(listOf("常用", "A", "B"), titles.take(3))
        assertEquals(titles.drop(1).sorted(), titles.drop(1))
        // The common group holds exactly these six currencies in this fixed order, since the
        // seventh text after its title is already the A title.
        assertEquals(listOf("人民币 CNY", "欧元 EUR", "日元 JPY", "港币 HKD", "美元 USD", "英镑 GBP", "A"), t.drop(t.indexOf("常用") + 1).take(7))

        // Only the name_tv rows of the search list are read, and the matches for 元 must come in
        // exactly this order.
        Host.type(R.id.search_edt, "元")
        assertEquals(listOf("澳大利亚元 AUD", "韩元 KRW", "加拿大元 CAD", "美元 USD", "欧元 EUR", "日元 JPY", "新加坡元 SGD", "新西兰元 NZD"),
            Host.views(Host.top.findViewById(R.id.search_recycler_view)).filter { it.id == R.id.name_tv }.map { (it as TextView).text.toString() })
        // Lowercase usd still finds the USD entry. Tapping it returns to the converter with the
        // left side set, because left_code_tv opened the list.
        Host.type(R.id.search_edt, "usd")
        Shown.tap("美元 USD")
        assertTrue(Host.top is RateConversionActivity)
        assertEquals("美元", Host.text(R.id.left_name_tv))
    }
}
