/*
 * Shows a confirm alert with the given title and message and calls listener.onSure when the sure
 * button is pressed; the cancel button just closes it.
 */
package com.dramenix.manager.view

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * 确认弹窗（删除、清除、登出）；content 为空时只显示标题
 */
class DeleteBillDialog(
    private val listener: OnSureListener,
    private val title: String = "提示",
    private val content: String = "确定删除吗？"
) : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext())
            .setTitle(title)
            .setMessage(if (content.isEmpty()) null else content)
            .setNegativeButton("取消", null)
            .setPositiveButton("确定") { _, _ -> listener.onSure() }
            .create()
    }

    /**
     * Gets only the confirmation; the alert closes itself on either button.
     */
    interface OnSureListener {
        fun onSure()
    }
}
