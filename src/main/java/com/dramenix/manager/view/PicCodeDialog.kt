/*
 * A dialog that cannot be cancelled. It shows a picture code bitmap and collects the characters
 * the user types. Refresh asks the listener for a new image, and the caller pushes that image back
 * through setPicCode. Confirm passes the trimmed text to the listener but does not close the
 * dialog, so the caller decides when to dismiss. Close only dismisses and tells no listener.
 */
package com.dramenix.manager.view

import android.graphics.Bitmap
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.dramenix.manager.R
import com.dramenix.manager.utils.DisplayUtils
import com.dramenix.manager.utils.DrameNixUtils

class PicCodeDialog(private val bitmap: Bitmap?) : BaseDialogFragment(R.layout.dialog_pic_code) {

    private var picIv: ImageView? = null

    override fun initView(view: View) {
        isCancelable = false
        picIv = view.findViewById(R.id.pic_iv)
        view.findViewById<ImageView>(R.id.close_iv).setOnClickListener {
            dismiss()
        }
        // Refresh uses the millisecond-based click helper, unlike confirm.
        DrameNixUtils.setViewClickEventWithMilliSecond(view.findViewById(R.id.refresh_iv), {
            onSureListener?.onRefresh()
        })
        DrameNixUtils.setViewClickEvent(view.findViewById(R.id.sure_tv), {
            val picCode = view.findViewById<EditText>(R.id.pic_edt).text.toString().trim()
            // Empty or whitespace-only input shows a toast and does not reach the listener.
            if (picCode.isEmpty()) {
                DrameNixUtils.showToast(context, "请输入图中字符")
                return@setViewClickEvent
            }
            onSureListener?.onSure(picCode)
        })
        setPicCode(bitmap)
    }

    /**
     * picIv stays null until initView runs, so a call before the view exists does nothing. The
     * constructor bitmap is applied at that point instead.
     */
    fun setPicCode(bitmap: Bitmap?) {
        picIv?.setImageBitmap(bitmap)
    }

    /**
     * With no listener set, refresh and confirm clicks are dropped silently.
     */
    private var onSureListener: OnSureListener? = null

    fun setListener(onSureListener: OnSureListener) {
        this.onSureListener = onSureListener
    }

    override fun getDialogWidth(): Int {
        return DisplayUtils.dp2px(310f)
    }

    interface OnSureListener {
        fun onSure(picCode: String)
        fun onRefresh()
    }

}
