/*
 * A bottom sheet that offers modify, clear and cancel actions and reports the first two to the
 * caller's OnOperationListener. The two optional title strings replace the labels of the modify
 * and clear rows when given. Each action row closes the sheet after it acts, so one sheet serves
 * one choice.
 */
package com.dramenix.manager.view

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dramenix.manager.R

class ModifyBudgetDialogFragment(private val onOperationListener: OnOperationListener, private val modifyTitle: String? = null,
                                 private val clearTitle: String? = null) : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_modify_budget, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A null title leaves the label text from the layout in place.
        if (modifyTitle != null) {
            view.findViewById<TextView>(R.id.modify_tv).text = modifyTitle
        }
        if (clearTitle != null) {
            view.findViewById<TextView>(R.id.clear_tv).text = clearTitle
        }
        // The listener runs before dismiss, so it is called while the sheet is still attached.
        view.findViewById<TextView>(R.id.modify_tv).setOnClickListener {
            onOperationListener.onModifyClick()
            dismiss()
        }
        view.findViewById<TextView>(R.id.clear_tv).setOnClickListener {
            onOperationListener.onClearClick()
            dismiss()
        }
        // Cancel only closes the sheet and calls neither listener method.
        view.findViewById<TextView>(R.id.cancel_tv).setOnClickListener { dismiss() }
    }


    override fun onStart() {
        super.onStart()
        // The dialog and its window exist by onStart, so the bottom sheet container's background
        // is cleared here and only the layout's own background shows.
        dialog?.window?.findViewById<View>(R.id.design_bottom_sheet)?.setBackgroundColor(Color.TRANSPARENT)
    }

    interface OnOperationListener {
        fun onModifyClick()
        fun onClearClick()
    }

}
