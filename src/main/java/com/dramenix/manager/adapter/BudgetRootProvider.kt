/*
 * Binds the header node of the node-tree budget picker, item view type 0, showing the expand
 * arrow, separator and select-all check for a BudgetRootNode. Tapping the row asks the owning
 * adapter to expand or collapse the node. Tapping the check pushes the new selectAll onto the
 * categories of the node's first child, a BudgetSubNode, and then redraws the whole adapter.
 */
package com.dramenix.manager.adapter

import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import coil.Coil
import coil.request.ImageRequest

import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dramenix.manager.R
import com.dramenix.manager.bean.BudgetRootNode
import com.dramenix.manager.bean.BudgetSubNode

class BudgetRootProvider : BaseNodeProvider() {
    override val itemViewType: Int = 0
    override val layoutId: Int = R.layout.item_header_add_budget

    override fun convert(helper: BaseViewHolder, item: BaseNode) {
        val data = item as BudgetRootNode
        val expandOrCollapseIV = helper.getView<ImageView>(R.id.expand_or_collapse_iv)
        Coil.imageLoader(expandOrCollapseIV.context)
                .enqueue(ImageRequest.Builder(expandOrCollapseIV.context)
                        .data(if (data.isExpanded)
                            R.mipmap.budget_expand_icon else R.mipmap.budget_collapse_icon)
                        .target(expandOrCollapseIV).build())
        val lineView = helper.getView<View>(R.id.line_view)
        // Position is taken in the adapter's flat data list, so a collapsed header gets a
        // separator unless it is the final item there; any expanded header hides it with GONE.
        val isLastItem = getAdapter()!!.getItemPosition(item) == getAdapter()!!.data.size - 1
        lineView.visibility = if (isLastItem or data.isExpanded)
            View.GONE else View.VISIBLE
        val checkIV = helper.getView<ImageView>(R.id.check_iv)
        Coil.imageLoader(checkIV.context)
                .enqueue(ImageRequest.Builder(checkIV.context)
                        .data(if (data.selectAll) R.mipmap.budget_checked_icon else R.mipmap.budget_uncheck_icon)
                        .target(checkIV).build())
        helper.getView<ConstraintLayout>(R.id.check_layout).setOnClickListener {
            data.selectAll = data.selectAll.not()
            // Only the first child is updated; if childNode is null or that child is not a
            // BudgetSubNode, only the header flag changes.
            val categoryNode = data.childNode?.get(0) as? BudgetSubNode
            categoryNode?.let {
                it.categoryVOList.forEach { vo ->
                    vo.select = data.selectAll
                }
            }
            getAdapter()?.notifyDataSetChanged()
        }
    }

    override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
        getAdapter()?.expandOrCollapse(position)
    }
}
