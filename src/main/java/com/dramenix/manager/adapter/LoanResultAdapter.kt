/*
 * Fills one row per entry of a loan repayment schedule. It copies period, monthRepay, principal,
 * interest and restAmount straight into their text views, with no formatting, so the LoanResult
 * values must already be display-ready strings.
 */
package com.dramenix.manager.adapter

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dramenix.manager.R
import com.dramenix.manager.bean.LoanResult

class LoanResultAdapter(data: MutableList<LoanResult>) : BaseQuickAdapter<LoanResult, BaseViewHolder>(R.layout.item_loan_result, data) {
    override fun convert(holder: BaseViewHolder, item: LoanResult) {
        holder.getView<TextView>(R.id.period_tv).text = item.period
        holder.getView<TextView>(R.id.total_tv).text = item.monthRepay
        holder.getView<TextView>(R.id.principal_tv).text = item.principal
        holder.getView<TextView>(R.id.interest_tv).text = item.interest
        holder.getView<TextView>(R.id.rest_tv).text = item.restAmount
    }
}
