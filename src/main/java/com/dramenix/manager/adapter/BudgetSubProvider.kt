/*
 * Binds the child node under each budget header, view type 1 by default, as a five-column grid of
 * BudgetCategorySubAdapter icons built fresh on every bind. A grid tap updates both the category
 * and its parent BudgetRootNode.
 */
package com.dramenix.manager.adapter

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dramenix.manager.R
import com.dramenix.manager.bean.BudgetRootNode
import com.dramenix.manager.bean.BudgetSubNode

class BudgetSubProvider(override val itemViewType: Int = 1, override val layoutId: Int = R.layout.item_add_budget) : BaseNodeProvider() {

    override fun convert(helper: BaseViewHolder, item: BaseNode) {
        val data = item as BudgetSubNode
        val recyclerView = helper.getView<RecyclerView>(R.id.sub_recycler_view)
        recyclerView.layoutManager = GridLayoutManager(context, 5)
        val adapter = BudgetCategorySubAdapter(data.categoryVOList)
        recyclerView.adapter = adapter
        // The tapped category's select flag flips, and the parent header's selectAll follows: true
        // only while every category is selected.
        adapter.setOnItemClickListener { _, _, position ->
            data.categoryVOList[position].select = data.categoryVOList[position].select.not()
            adapter.notifyDataSetChanged()
            getAdapter()?.run {
                // findParentNode gives the parent's index within the data list, and adding
                // headerLayoutCount turns it into the adapter position, so the header row rebinds
                // with its new check icon.
                val parent = findParentNode(data)
                (getItemOrNull(parent) as? BudgetRootNode)?.let { root ->
                    root.selectAll = data.categoryVOList.all { it.select }
                    notifyItemChanged(parent + headerLayoutCount)
                }
            }
        }
    }
}
