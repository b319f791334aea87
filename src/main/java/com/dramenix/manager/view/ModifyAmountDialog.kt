/*
 * Asks for an amount in an alert with one input field and passes the trimmed text to
 * listener.onSure. DigitInputFilter limits the input to amounts with at most two decimals. The
 * sure button's handler is replaced after the dialog shows, so the dialog can refuse empty input.
 */
package com.dramenix.manager.view

import android.app.Dialog
import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.dramenix.manager.utils.DisplayUtils
import com.dramenix.manager.utils.DrameNixUtils

/**
 * 输入金额弹窗；金额为空时提示并保持打开
 */
class ModifyAmountDialog(
    private val listener: OnSureListener,
    private val title: String = "金额调整",
    private val hint: String = "请输入金额"
) : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val editText = EditText(requireContext())
        editText.hint = hint
        editText.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        editText.filters = arrayOf(DigitInputFilter())
        val padding = DisplayUtils.dp2px(20f)
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(title)
            .setNegativeButton("取消", null)
            .setPositiveButton("确定", null)
            .create()
        // The field gets 20dp of space on the left and right and none above or below.
        dialog.setView(editText, padding, 0, padding, 0)
        // The sure button is bound after showing, so an empty amount leaves the dialog open.
        dialog.setOnShowListener {
            // getButton returns the button only once the dialog is shown, which is why this runs
            // in the show listener.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                val amount = editText.text.toString().trim()
                if (amount.isEmpty()) {
                    DrameNixUtils.showToast(context, hint)
                    return@setOnClickListener
                }
                // The amount is passed on as text, just as it was typed: "12." passes the filter
                // and arrives as "12.".
                listener.onSure(amount)
                dismiss()
            }
        }
        return dialog
    }

    interface OnSureListener {
        fun onSure(amount: String)
    }
}
