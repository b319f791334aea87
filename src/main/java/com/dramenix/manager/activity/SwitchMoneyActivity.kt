/*
 * Lets the user pick a currency and hands it back to the caller as the activity result. Currency
 * groups come in through the intent. Multi-character categories go into one "#" header section,
 * and single-letter groups go into an indexed, sticky list. Typing in the search box swaps that
 * list for a flat, filtered list. Every selection travels over the "ev_refresh_money" event, and
 * that event's observer sets RESULT_OK and closes the screen.
 */
package com.dramenix.manager.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.jeremyliao.liveeventbus.LiveEventBus
import com.dramenix.manager.R
import com.dramenix.manager.adapter.MoneyRateAdapter
import com.dramenix.manager.adapter.MoneySearchAdapter
import com.dramenix.manager.base.BaseActivity
import com.dramenix.manager.bean.MoneyRate
import com.dramenix.manager.bean.MoneyRateResponse
import kotlinx.android.synthetic.main.activity_switch_money.*
import me.yokeyword.indexablerv.SimpleHeaderAdapter

class SwitchMoneyActivity: BaseActivity() {

    /**
     * Starts empty; each non-empty search replaces its contents.
     */
    private val searchAdapter: MoneySearchAdapter = MoneySearchAdapter(mutableListOf())
    private lateinit var moneyList: List<MoneyRateResponse>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_switch_money)
        setTitle("切换币种")

        // The caller must put a serializable list of MoneyRateResponse under "moneyList"; it is
        // read once here.
        moneyList = intent.getSerializableExtra("moneyList") as MutableList<MoneyRateResponse>
        index_able_layout.setLayoutManager(LinearLayoutManager(this))
        index_able_layout.setStickyEnable(true)
        index_able_layout.showAllLetter(false)
        val adapter = MoneyRateAdapter()
        index_able_layout.setAdapter(adapter)
        var headerData = mutableListOf<MoneyRateResponse>()
        var othersList = mutableListOf<MoneyRateResponse>()
        // Categories longer than a single letter go into the "#" header section
        moneyList.forEach {
            if (it.category.length > 1) {
                headerData.add(it)
            } else {
                othersList.add(it)
            }
        }
        adapter.setDatas(othersList)
        if (headerData.isNotEmpty()) {
            // All multi-character groups share this one header, indexed under "#" and titled with
            // the first such group's category.
            val headerAdapter = SimpleHeaderAdapter(adapter, "#", headerData[0].category, headerData)
            index_able_layout.addHeaderAdapter(headerAdapter)
        }
        // Both search clicks and any other posts on this key end here. The posted MoneyRate is
        // returned under "moneyRate" and the screen finishes.
        LiveEventBus.get<Any>("ev_refresh_money").observe(this) {
            val moneyRate = it as MoneyRate
            val intent = Intent()
            intent.putExtra("moneyRate", moneyRate)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        search_recycler_view.layoutManager = LinearLayoutManager(this)
        search_recycler_view.adapter = searchAdapter
        searchAdapter.setOnItemClickListener { adapter, _, position ->
            LiveEventBus.get<MoneyRate>("ev_refresh_money").post(adapter.getItem(position) as MoneyRate)
        }
        // The search pool is built only from the single-letter groups, so currencies in the "#"
        // header section never appear in search results.
        var searchList = mutableListOf<MoneyRate>()
        for (response in othersList) {
            for (rate in response.currencyList) {
                searchList.add(rate)
            }
        }
        search_edt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The text is read from the field rather than from s; both hold the same current
                // text.
                val searchString = search_edt.text.toString()
                // Empty text restores the indexed list and hides the search list and the clear
                // button.
                if (searchString.isEmpty()) {
                    index_able_layout.visibility = View.VISIBLE
                    search_recycler_view.visibility = View.GONE
                    cancel_iv.visibility = View.GONE
                } else {
                    index_able_layout.visibility = View.GONE
                    search_recycler_view.visibility = View.VISIBLE
                    cancel_iv.visibility = View.VISIBLE
                    var result = mutableListOf<MoneyRate>()
                    for (rate in searchList) {
                        // Name matching is case-sensitive, while code and category ignore case;
                        // for example, "usd" matches a code "USD".
                        if (rate.name.contains(searchString) || rate.code.contains(searchString, true) || rate.category.contains(searchString, true)) {
                            result.add(rate)
                        }
                    }
                    searchAdapter.setNewInstance(result)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        cancel_iv.setOnClickListener {
            // Clearing the text fires afterTextChanged with an empty string, which switches back
            // to the indexed list.
            search_edt.setText("")
            hideSoftKeyboard()
        }
    }

    /**
     * Does nothing when no view has focus, because hiding the keyboard needs a focused view's
     * window token.
     */
    private fun hideSoftKeyboard() {
        val view = currentFocus
        if (view != null) {
            val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

}
