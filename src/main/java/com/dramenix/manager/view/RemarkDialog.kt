/*
 * A bottom-anchored, full-width dialog for editing a remark. It starts with the given text and the
 * cursor at its end. It focuses the field and opens the keyboard shortly after it appears. Confirm
 * hands the trimmed text to the listener and then closes. Cancel closes without calling the
 * listener.
 */
package com.dramenix.manager.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import com.dramenix.manager.R
import com.dramenix.manager.utils.ScreenUtils

class RemarkDialog(private val remark: String, private var onSureListener: OnSureListener) : BaseDialogFragment(R.layout.dialog_remark) {

    /** For the system, which recreates it inside a recreated record sheet; that sheet closes. */
    constructor() : this("", object : OnSureListener {
        override fun onSure(remark: String) = Unit
    })

    override fun initView(view: View) {
        val editText = view.findViewById<EditText>(R.id.remark_edt)
        // An empty remark leaves the field blank. The selection is set to the text length so
        // typing continues at the end.
        if (!TextUtils.isEmpty(remark)) {
            editText.setText(remark)
            editText.setSelection(remark.length)
        }
        view.findViewById<TextView>(R.id.cancel_tv).setOnClickListener { dismiss() }
        view.findViewById<TextView>(R.id.sure_tv).setOnClickListener {
            // The text is trimmed, and an empty result is still passed to the listener.
            onSureListener.onSure(editText.text.toString().trim())
            dismiss()
        }
        // Bottom gravity, together with the screen-width dialog from getDialogWidth, docks the
        // dialog along the bottom edge.
        val attrs = dialog?.window?.attributes
        if (attrs != null) attrs.gravity = Gravity.BOTTOM
        editText.requestFocus()
        // The keyboard request runs 100 ms after focus is requested, not at once.
        Handler(Looper.getMainLooper()).postDelayed({
            // A dialog closed within the 100 ms has no context and shows no keyboard.
            val inputMethodManager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            inputMethodManager?.showSoftInput(editText, 0)
        }, 100)
    }

    override fun getDialogWidth(): Int {
        return ScreenUtils.getScreenWidth()
    }

    interface OnSureListener {
        fun onSure(remark: String)
    }
}
