/*
 * Converts an amount between two currencies chosen from a list fetched through MoneyRateViewModel.
 * The moneyRateResult observer stores the list and picks the default currencies, and the labels,
 * amounts and swap button then work from the two MoneyRate fields. Typing in either amount field
 * recomputes the other through onLeftAmountChange or onRightAmountChange. Only the focused field's
 * watcher acts, so the computed value written into the other field does not start a loop. Tapping
 * a currency opens SwitchMoneyActivity with the whole list; the chosen MoneyRate comes back
 * through activityResultLauncher, and isLeftClicked tells the callback which side to replace.
 */
package com.dramenix.manager.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import coil.load
import com.dramenix.manager.R
import com.dramenix.manager.base.BaseActivity
import com.dramenix.manager.bean.MoneyRate
import com.dramenix.manager.bean.MoneyRateResponse
import com.dramenix.manager.utils.DrameNixUtils
import com.dramenix.manager.viewmodel.MoneyRateViewModel
import kotlinx.android.synthetic.main.activity_rate_conversion.*
import java.io.Serializable
import java.math.BigDecimal
import java.math.RoundingMode

class RateConversionActivity : BaseActivity() {

    private val moneyRateViewModel by viewModels<MoneyRateViewModel>()
    /**
     * Stays null until the observer receives code 0, and switchMoney returns early while it is
     * null or empty.
     */
    private var moneyRateList: List<MoneyRateResponse>? = null
    /**
     * The two selected currencies; the watchers and the swap button convert only when both are
     * set.
     */
    private var leftMoneyRate: MoneyRate? = null
    private var rightMoneyRate: MoneyRate? = null
    /**
     * switchMoney writes this before each launch and the result callback reads it, so it decides
     * which side the picked currency replaces.
     */
    private var isLeftClicked = true
    /**
     * Created as a field initializer because an activity result launcher must be registered before
     * the activity reaches the started state.
     */
    private val activityResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                if (isLeftClicked) leftMoneyRate =
                    it.data?.getSerializableExtra("moneyRate") as? MoneyRate
                else rightMoneyRate = it.data?.getSerializableExtra("moneyRate") as? MoneyRate
                // The right amount stays fixed and the left is recomputed for the new left
                // currency. The cursor is then put at the end of the left text. As in the swap,
                // the recomputed field loses the focus first so that its watcher stays quiet.
                if (isLeftClicked) {
                    if (left_amount_edt.hasFocus()) right_amount_edt.requestFocus()
                    resetLeftMoneyRate()
                    onRightAmountChange()
                    val amount = left_amount_edt.text.toString()
                    if (amount.isNotEmpty()) left_amount_edt.setSelection(amount.length)
                } else {
                    if (right_amount_edt.hasFocus()) left_amount_edt.requestFocus()
                    resetRightMoneyRate()
                    onLeftAmountChange()
                    val amount = right_amount_edt.text.toString()
                    if (amount.isNotEmpty()) right_amount_edt.setSelection(amount.length)
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rate_conversion)
        setTitle("汇率换算器")
        // Each of the four left views opens the picker for the left side; the four right views
        // below pass false.
        DrameNixUtils.setViewClickEvent(left_name_tv, { switchMoney() })
        DrameNixUtils.setViewClickEvent(left_icon_iv, { switchMoney() })
        DrameNixUtils.setViewClickEvent(left_arrow_iv, { switchMoney() })
        DrameNixUtils.setViewClickEvent(left_code_tv, { switchMoney() })
        DrameNixUtils.setViewClickEvent(right_name_tv, { switchMoney(false) })
        DrameNixUtils.setViewClickEvent(right_icon_iv, { switchMoney(false) })
        DrameNixUtils.setViewClickEvent(right_arrow_iv, { switchMoney(false) })
        DrameNixUtils.setViewClickEvent(right_code_tv, { switchMoney(false) })
        // Swapping exchanges the two rates, keeps the left amount and recomputes the right one; it
        // does nothing until both rates are known.
        DrameNixUtils.setViewClickEventWithMilliSecond(switch_iv, {
            if (leftMoneyRate == null || rightMoneyRate == null) return@setViewClickEventWithMilliSecond
            if (right_amount_edt.hasFocus()) left_amount_edt.requestFocus()
            val temp = leftMoneyRate
            leftMoneyRate = rightMoneyRate
            rightMoneyRate = temp
            resetLeftMoneyRate()
            resetRightMoneyRate()
            onLeftAmountChange()
            val amount = right_amount_edt.text.toString()
            if (amount.isNotEmpty()) right_amount_edt.setSelection(amount.length)
        })
        moneyRateViewModel.moneyRateResult.observe(this) {
            when (it.code) {
                // Only code 0 carries the list; if data is null, nothing changes.
                0 -> it.data?.let { moneyList ->
                    moneyRateList = moneyList
                    // Default to the first and fifth currency; fall back to the first if there are fewer
                    try {
                        leftMoneyRate = moneyList[0].currencyList[0]
                        rightMoneyRate = moneyList[0].currencyList[4]
                    } catch (e: Exception) {
                        // If the first assignment worked, the left side keeps it. For example, a
                        // first group with three currencies leaves both sides on its first entry.
                        rightMoneyRate = moneyList[0].currencyList[0]
                    }
                    resetLeftMoneyRate()
                    resetRightMoneyRate()
                }
                // Codes 2 and 3 show the message and then call reLogin; any other non-zero code
                // only shows the message.
                2, 3 -> {
                    DrameNixUtils.showToast(this, it.msg)
                    DrameNixUtils.reLogin(this)
                }
                else -> DrameNixUtils.showToast(this, it.msg)
            }
        }
        // The result comes back through the observer attached above.
        moneyRateViewModel.getMoneyRateList()
        left_amount_edt.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            // The focus check tells user typing apart from setText calls made by the conversion
            // functions. Those calls write into the unfocused field, so that field's watcher
            // returns without recomputing.
            override fun afterTextChanged(s: Editable?) {
                if (left_amount_edt.hasFocus() && leftMoneyRate != null && rightMoneyRate != null) {
                    onLeftAmountChange()
                }
            }
        })
        right_amount_edt.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable?) {
                if (right_amount_edt.hasFocus() && leftMoneyRate != null && rightMoneyRate != null) {
                    onRightAmountChange()
                }
            }
        })
    }

    /**
     * Computes right = leftAmount × rightRate ÷ leftRate, rounded half-up to 2 places. For
     * example, 100 with leftRate 2 and rightRate 3 gives "150.00". Both rates must be set. An
     * empty or unfinished amount such as "." clears the other side.
     */
    private fun onLeftAmountChange() {
        val leftAmount = left_amount_edt.text.toString()
        right_amount_edt.setText(if (leftAmount.toBigDecimalOrNull() == null) "" else {
            val rightRate = rightMoneyRate!!.rate
            val leftRate = leftMoneyRate!!.rate
            rightRate.multiply(BigDecimal(leftAmount))
                .divide(leftRate, 2, RoundingMode.HALF_UP).toString()
        })
    }

    /**
     * Mirror of onLeftAmountChange: left = rightAmount × leftRate ÷ rightRate, rounded half-up to
     * 2 places. For example, 150 with leftRate 2 and rightRate 3 gives "100.00".
     */
    private fun onRightAmountChange() {
        val rightAmount = right_amount_edt.text.toString()
        left_amount_edt.setText(if (rightAmount.toBigDecimalOrNull() == null) "" else {
            val leftRate = leftMoneyRate!!.rate
            val rightRate = rightMoneyRate!!.rate
            leftRate.multiply(BigDecimal(rightAmount))
                .divide(rightRate, 2, RoundingMode.HALF_UP).toString()
        })
    }

    private fun switchMoney(isLeft: Boolean = true) {
        // The picker opens only after the list has arrived, so tapping earlier does nothing.
        if (moneyRateList.isNullOrEmpty()) return
        isLeftClicked = isLeft
        val intent = Intent(this, SwitchMoneyActivity::class.java)
        // The list is passed as a Serializable extra, so the picker receives a copy of the groups.
        intent.putExtra("moneyList", moneyRateList!! as Serializable)
        activityResultLauncher.launch(intent)
    }

    /**
     * Shows leftMoneyRate's icon (through Coil's load), name and code; when the rate is null, the
     * views keep their current contents.
     */
    private fun resetLeftMoneyRate() = leftMoneyRate?.run {
        left_icon_iv.load(icon)
        left_name_tv.text = name
        left_code_tv.text = code
    }

    /**
     * Same as resetLeftMoneyRate, for rightMoneyRate and the right-hand views.
     */
    private fun resetRightMoneyRate() = rightMoneyRate?.run {
        right_icon_iv.load(icon)
        right_name_tv.text = name
        right_code_tv.text = code
    }
}
