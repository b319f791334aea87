/*
 * Collects a credit-card bill (a bank picked on another screen, a bill date, a repayment date, an
 * amount and a card number) and sends it to the view model as one request. The bank comes back
 * through the activity result launcher, which stores it in currentBank and loads its icon. The two
 * dates come from date pickers that are built on first use and write yyyy-MM-dd text into their
 * TextViews. The add handler later reads that text back. The view model's result then decides
 * whether to broadcast a refresh and close, force a re-login, or just show the message.
 */
package com.dramenix.manager.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels

import coil.Coil
import coil.request.ImageRequest

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.TimePickerView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.dramenix.manager.R
import com.dramenix.manager.base.BaseActivity
import com.dramenix.manager.bean.AddCreditCardBillRequest
import com.dramenix.manager.bean.CreditCard
import com.dramenix.manager.utils.DrameNixUtils
import com.dramenix.manager.view.DigitInputFilter
import com.dramenix.manager.viewmodel.AddCreditCardBillViewModel

import java.text.SimpleDateFormat

/**
 * 新增信用卡账单
 */
class AddCreditCardBillActivity : BaseActivity() {

    /**
     * Built on the first tap and reused afterwards, so reopening the picker keeps its last wheel
     * position.
     */
    private var billDayTimePickerView: TimePickerView? = null

    private var repaymentDayTimePickerView: TimePickerView? = null

    private val addCreditCardBillViewModel: AddCreditCardBillViewModel by viewModels()

    /**
     * Stays null until a bank is returned, and the add handler checks it before its !! reads.
     */
    private var currentBank: CreditCard? = null

    /**
     * Registered in a field initializer, so registration happens before the activity starts, as
     * the result API requires.
     */
    private val activityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                // A missing extra or one that is not a CreditCard becomes null through as?, which
                // clears any earlier choice even though the result was RESULT_OK.
                currentBank = result.data?.getSerializableExtra("bank") as? CreditCard
                val bankIv = findViewById<ImageView>(R.id.bank_iv)
                Coil.imageLoader(bankIv.context).enqueue(
                    ImageRequest.Builder(bankIv.context)
                        .data(currentBank?.icon)
                        .target(bankIv)
                        .build()
                )
            }
        }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_credit_card_bill)
        setTitle("信用卡账单")

        val amountEdt = findViewById<EditText>(R.id.amount_edt)
        // Every edit to the amount passes through DigitInputFilter before it reaches the field.
        amountEdt.filters = arrayOf(DigitInputFilter())

        DrameNixUtils.setViewClickEvent(findViewById(R.id.bank_tv)) {
            activityResultLauncher.launch(Intent(this, SelectBankActivity::class.java))
        }

        // The checks run in a fixed order, bank, bill day, repayment day and then amount, so the
        // first failure shows its toast and stops the submit.
        DrameNixUtils.setViewClickEvent(findViewById(R.id.add_btn)) {
            if (currentBank == null) {
                showShortToast("请选择银行")
                return@setViewClickEvent
            }

            // This class writes this text only from the bill-day picker callback.
            val billDay = findViewById<TextView>(R.id.bill_day_tv).text.toString()
            if (billDay.isEmpty()) {
                showShortToast("请选择账单日")
                return@setViewClickEvent
            }

            val repaymentDay = findViewById<TextView>(R.id.repayment_day_tv).text.toString()
            if (repaymentDay.isEmpty()) {
                showShortToast("请选择还款日")
                return@setViewClickEvent
            }

            val amount = findViewById<EditText>(R.id.amount_edt).text.toString()
            if (amount.isEmpty()) {
                showShortToast("请输入金额")
                return@setViewClickEvent
            }

            // The card number is not checked and may be empty.
            val cardNo = findViewById<EditText>(R.id.card_num_edt).text.toString()
            // The amount is sent as the raw text from the field, and the dates as the picker's
            // formatted strings.
            addCreditCardBillViewModel.addCreditCardBill(
                AddCreditCardBillRequest(
                    amount,
                    cardNo,
                    currentBank!!.id,
                    currentBank!!.name,
                    billDay,
                    repaymentDay
                )
            )
        }

        //选择账单日
        DrameNixUtils.setViewClickEvent(findViewById<TextView>(R.id.bill_day_tv)) {
            // Hides the keyboard so it does not cover the picker.
            hideSoftKeyboard()
            showBillDayTimePicker()
        }

        //选择还款日
        DrameNixUtils.setViewClickEvent(findViewById<TextView>(R.id.repayment_day_tv)) {
            hideSoftKeyboard()
            showRepaymentDayTimePicker()
        }


        // Code 0 posts to the "ev_refresh_credit_bill" bus key so listening screens reload, then
        // closes this screen. Codes 2 and 3 show the message and then start a re-login. Any other
        // code only shows the message.
        addCreditCardBillViewModel.addCreditCardBillResult.observe(this) {
            when (it.code) {
                0 -> {
                    LiveEventBus.get<Boolean>("ev_refresh_credit_bill").post(true)
                    finish()
                }
                2, 3 -> {
                    DrameNixUtils.showToast(this, it.msg)
                    DrameNixUtils.reLogin(this)
                }
                else -> {
                    DrameNixUtils.showToast(this, it.msg)
                }
            }
        }

    }

    //隐藏键盘
    private fun hideSoftKeyboard() {
        // With no focused view there is no window token, so nothing is hidden.
        val view = currentFocus
        if (view != null) {
            val inputMethodManager =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(
                view.windowToken,
                InputMethodManager.HIDE_NOT_ALWAYS
            )
        }
    }


    /**
     * 选择账单日
     */
    private fun showBillDayTimePicker() {
        // 弹出选择时间器
        if (billDayTimePickerView == null) {
            // The select callback formats the chosen date with a four-digit year and zero-padded
            // month and day, so day 5 becomes "05".
            billDayTimePickerView = TimePickerBuilder(this) { date, _ ->
                SimpleDateFormat("yyyy-MM-dd").let {
                    findViewById<TextView>(R.id.bill_day_tv).text = it.format(date)
                }
            }
                .setLayoutRes(R.layout.custom_time_picker_view2) { customView ->
                    customView.findViewById<TextView>(R.id.cancel_tv)
                        .setOnClickListener {
                            // Cancel dismisses the picker without calling returnData, so the
                            // TextView keeps its earlier text.
                            billDayTimePickerView?.dismiss()
                        }
                    customView.findViewById<TextView>(R.id.sure_tv)
                        .setOnClickListener {
                            // returnData fires the select callback above, which is why it runs
                            // before dismiss.
                            billDayTimePickerView?.returnData()
                            billDayTimePickerView?.dismiss()
                        }

                }
                .setBgColor(Color.TRANSPARENT)
                .setLineSpacingMultiplier(3.4f)
                .setType(booleanArrayOf(true, true, true, false, false, false))
                .setContentTextSize(15)
                .build()

        }
        // Runs on every tap, including the first tap that built the picker.
        billDayTimePickerView?.show()
    }

    /**
     * 选择还款日
     */
    private fun showRepaymentDayTimePicker() {
        // 弹出选择时间器
        if (repaymentDayTimePickerView == null) {
            // Built the same way as the bill-day picker but writes to the repayment TextView, so a
            // change to one picker's settings does not carry over to the other.
            repaymentDayTimePickerView = TimePickerBuilder(this) { date, _ ->
                SimpleDateFormat("yyyy-MM-dd").let {
                    findViewById<TextView>(R.id.repayment_day_tv).text = it.format(date)
                }
            }
                .setLayoutRes(R.layout.custom_time_picker_view2) { customView ->
                    customView.findViewById<TextView>(R.id.cancel_tv)
                        .setOnClickListener {
                            repaymentDayTimePickerView?.dismiss()
                        }
                    customView.findViewById<TextView>(R.id.sure_tv)
                        .setOnClickListener {
                            // Writes the repayment date through the select callback and then
                            // closes the picker.
                            repaymentDayTimePickerView?.returnData()
                            repaymentDayTimePickerView?.dismiss()
                        }

                }
                .setBgColor(Color.TRANSPARENT)
                .setLineSpacingMultiplier(3.4f)
                .setType(booleanArrayOf(true, true, true, false, false, false))
                .setContentTextSize(15)
                .build()

        }
        repaymentDayTimePickerView?.show()
    }

}
