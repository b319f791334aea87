/*
 * Base for dialog fragments built from a layout. Subclasses pass a layout id, fill in the inflated
 * view in initView and may override getDialogWidth. The style, the inflation and the window size
 * are applied here in lifecycle order: onCreate, onCreateView, onViewCreated, onStart.
 */
package com.dramenix.manager.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment
import com.dramenix.manager.R

/**
 * A dialog showing layoutId. initView runs once the dialog and its view exist; the window width
 * comes from getDialogWidth when the dialog starts.
 */
abstract class BaseDialogFragment(@LayoutRes private val layoutId: Int) : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only takes effect when called before the dialog is built, which is why it runs
        // in onCreate.
        setStyle(STYLE_NO_TITLE, R.style.CustomDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(layoutId, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    override fun onStart() {
        super.onStart()
        // The size is set here because the window can only be sized once the dialog has started;
        // the height wraps its content.
        dialog?.window?.setLayout(getDialogWidth(), WindowManager.LayoutParams.WRAP_CONTENT)
    }

    abstract fun initView(view: View)

    open fun getDialogWidth(): Int {
        return WindowManager.LayoutParams.WRAP_CONTENT
    }
}
