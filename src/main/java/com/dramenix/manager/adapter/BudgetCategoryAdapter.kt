/*
 * Lists budget category groups as collapsible headers, each holding a five-column grid of
 * BudgetCategory icons in a nested BudgetCategorySubAdapter. Selection state lives on the beans
 * themselves. The grid click handler and the header check handler keep each category's select flag
 * in step with the group's selectAll flag. Expansion is stored in isExpanded and applied by
 * rebinding the row.
 */
package com.dramenix.manager.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import coil.Coil
import coil.request.ImageRequest

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dramenix.manager.R
import com.dramenix.manager.bean.BudgetRoot

class BudgetCategoryAdapter(data: MutableList<BudgetRoot>)
    : BaseQuickAdapter<BudgetRoot, BaseViewHolder>(R.layout.item_header_add_budget, data) {

    override fun convert(holder: BaseViewHolder, item: BudgetRoot) {
        holder.getView<TextView>(R.id.name_tv).text = item.typeName
        val expandOrCollapseIV = holder.getView<ImageView>(R.id.expand_or_collapse_iv)
        Coil.imageLoader(expandOrCollapseIV.context)
                .enqueue(ImageRequest.Builder(expandOrCollapseIV.context)
                        .data(if (item.isExpanded) R.mipmap.budget_expand_icon else R.mipmap.budget_collapse_icon)
                        .target(expandOrCollapseIV).build())
        val lineView = holder.getView<View>(R.id.line_view)
        // The separator is made INVISIBLE, keeping its space, below the last group and below any
        // expanded group, where the grid follows instead.
        val isLastItem = holder.adapterPosition == data.size - 1
        lineView.visibility = if (isLastItem or item.isExpanded)
            View.INVISIBLE else View.VISIBLE
        val checkIV = holder.getView<ImageView>(R.id.check_iv)
        Coil.imageLoader(checkIV.context)
                .enqueue(ImageRequest.Builder(checkIV.context)
                        .data(if (item.selectAll) R.mipmap.budget_checked_icon else R.mipmap.budget_uncheck_icon)
                        .target(checkIV).build())
        // A fresh sub adapter and GridLayoutManager are built on every bind, so the grid reflects
        // the current categoryVOList flags.
        val adapter = BudgetCategorySubAdapter(item.categoryVOList)
        val subRecyclerView = holder.getView<RecyclerView>(R.id.sub_recycler_view)
        subRecyclerView.visibility = if (item.isExpanded) View.VISIBLE else View.GONE
        subRecyclerView.layoutManager = GridLayoutManager(context, 5)
        subRecyclerView.adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            val category = item.categoryVOList[position]
            category.select = category.select.not()
            adapter.notifyDataSetChanged()
            // selectAll is recomputed as true only if no category is unselected, and the check
            // icon is reloaded only when that value actually changes.
            var isAll = true
            for (categoryVO in item.categoryVOList) {
                if (categoryVO.select.not()) {
                    isAll = false
                    break
                }
            }
            if (item.selectAll != isAll) {
                item.selectAll = isAll
                Coil.imageLoader(checkIV.context)
                        .enqueue(ImageRequest.Builder(checkIV.context)
                                .data(if (item.selectAll) R.mipmap.budget_checked_icon else R.mipmap.budget_uncheck_icon)
                                .target(checkIV).build())
            }
        }
        holder.getView<ConstraintLayout>(R.id.expand_or_collapse_layout).setOnClickListener {
            item.isExpanded = item.isExpanded.not()
            // Rebinding the row reapplies the arrow icon, the separator and the grid visibility
            // from the flipped isExpanded.
            notifyItemChanged(holder.adapterPosition)
        }
        holder.getView<ConstraintLayout>(R.id.check_layout).setOnClickListener {
            item.selectAll = item.selectAll.not()
            // Every category copies the new group flag, so toggling the header selects or clears
            // the whole group at once, and then the grid redraws.
            item.categoryVOList.forEach {
                it.select = item.selectAll
            }
            adapter.notifyDataSetChanged()
            Coil.imageLoader(checkIV.context)
                    .enqueue(ImageRequest.Builder(checkIV.context)
                            .data(if (item.selectAll) R.mipmap.budget_checked_icon else R.mipmap.budget_uncheck_icon)
                            .target(checkIV).build())
        }
    }

}
