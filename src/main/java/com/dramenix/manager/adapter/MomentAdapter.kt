/*
 * Lists credit card bills as collapsible cards. Tapping the top area flips an expanded flag on the
 * item and asks for that row to be rebound. convert then shows or hides the bottom section and
 * swaps the arrow icon to match. The flag lives in each CreditCardBill, so the state survives view
 * recycling. Long presses on the bottom section go to an optional listener.
 */
package com.dramenix.manager.adapter

import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible

import coil.load

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dramenix.manager.R
import com.dramenix.manager.bean.CreditCardBill

class MomentAdapter(
    data: MutableList<CreditCardBill>,
    private val onBillLongClickListener: OnBillLongClickListener? = null
) : BaseQuickAdapter<CreditCardBill, BaseViewHolder>(R.layout.item_credit_card_bill, data) {
    override fun convert(holder: BaseViewHolder, item: CreditCardBill) {
        holder.getView<ImageView>(R.id.icon_iv).load(item.icon)
        holder.getView<TextView>(R.id.name_tv).text = "${item.name}${item.cardLastFourNum}"
        holder.getView<TextView>(R.id.amount_tv).text = "¥${item.amount}"
        holder.getView<TextView>(R.id.repay_time_tv).text = item.repayDate
        holder.getView<TextView>(R.id.repayment_alert_tv).text =
            if (item.repayDateRemainingDays > 0) "${item.repayDateRemainingDays}天后还款日" else if (item.repayDateRemainingDays == 0) "今日到期还款" else "已过还款日"
        holder.getView<TextView>(R.id.bill_time_tv).text = "账单日${item.billDate}"
        val bottomLayout = holder.getView<ConstraintLayout>(R.id.bottom_layout)
        val billTimeTv = holder.getView<TextView>(R.id.bill_time_tv)
        if (item.isExpanded) {
            bottomLayout.isVisible = true
            billTimeTv.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.mipmap.moment_bill_up_icon,
                0
            )
        } else {
            bottomLayout.isGone = true
            billTimeTv.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.mipmap.moment_bill_down_icon,
                0
            )
        }

        holder.getView<ConstraintLayout>(R.id.top_layout).setOnClickListener {
            // Flipping the flag alone changes nothing on screen. notifyItemChanged reruns convert
            // for this position, and that is where the new state is applied.
            item.isExpanded = !item.isExpanded
            notifyItemChanged(holder.adapterPosition)
        }

        bottomLayout.setOnLongClickListener {
            onBillLongClickListener?.onItemLongClick(item)
            // Returning true consumes the long press even when no listener was supplied.
            return@setOnLongClickListener true
        }
    }

    interface OnBillLongClickListener {
        fun onItemLongClick(item: CreditCardBill)
    }
}
