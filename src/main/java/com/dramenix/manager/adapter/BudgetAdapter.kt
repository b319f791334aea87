/*
 * Shows each Budget as a card with its balance, budget, used amount and a percentage drawn as a
 * CircleDrawable ring. A negative rate switches the card to its out-of-control state. Tapping the
 * setting view hands the Budget back through OnEditListener so the caller can edit it.
 */
package com.dramenix.manager.adapter

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dramenix.manager.R
import com.dramenix.manager.bean.Budget
import com.dramenix.manager.utils.DrameNixUtils
import com.dramenix.manager.view.CircleDrawable

class BudgetAdapter(data: MutableList<Budget>, private val onEditListener: OnEditListener)
    : BaseQuickAdapter<Budget, BaseViewHolder>(R.layout.item_budget, data) {

    override fun convert(holder: BaseViewHolder, item: Budget) {
        holder.getView<TextView>(R.id.title_tv).text = item.name
        holder.getView<TextView>(R.id.balance_tv).text = DrameNixUtils.formatAmount(item.balance.toDouble())
        holder.getView<TextView>(R.id.budget_tv).text = "${item.budgetAmt}"
        holder.getView<TextView>(R.id.used_tv).text = "${item.outAmt}"
        val mainLayout = holder.getView<ConstraintLayout>(R.id.layout)
        val outOfControlTv = holder.getView<TextView>(R.id.out_of_control_tv)
        val rate = item.rate.toDouble()
        // A negative rate hides the normal layout and shows out_of_control_tv instead; the two
        // visibilities are always opposite.
        mainLayout.visibility = if (rate < 0) View.GONE else View.VISIBLE
        outOfControlTv.visibility = if (rate < 0) View.VISIBLE else View.GONE
        // Rate is a fraction turned into a truncated percent: 0.456 becomes 45.6, then 45, and is
        // shown as "45%".
        holder.getView<TextView>(R.id.rate_tv).text = "${(rate * 100).toInt()}%"
        val circle = CircleDrawable(Color.parseColor("#EDEDED"),
                Color.parseColor(if (rate < 0) "#FF6349" else "#FFBB45"))
        holder.getView<ImageView>(R.id.rate_iv).setImageDrawable(circle)
        // A negative rate draws a full ring in the alternate color instead of a negative arc.
        circle.setRate(if (rate < 0) 1f else rate.toFloat())
        DrameNixUtils.setViewClickEvent(holder.getView(R.id.setting_tv)) {
            onEditListener.onEdit(item)
        }
    }

    interface OnEditListener {
        fun onEdit(budget: Budget)
    }

}
