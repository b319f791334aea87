/*
 * Tree adapter for budget setup that tells the node adapter which registered provider draws each
 * node, chosen by the node's class.
 */
package com.dramenix.manager.adapter

import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.dramenix.manager.bean.BudgetRootNode
import com.dramenix.manager.bean.BudgetSubNode

class AddBudgetAdapter(data: MutableList<BaseNode>) : BaseNodeAdapter(data) {

    /**
     * Root nodes give 0 and sub nodes give 1, which are looked up against the providers added in
     * init; any other node gives -1.
     */
    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        var itemType = -1
        val item = data[position]
        if (item is BudgetRootNode) {
            itemType = 0
        } else if (item is BudgetSubNode) {
            itemType = 1
        }
        return itemType
    }

    init {
        addFullSpanNodeProvider(BudgetRootProvider())
        addNodeProvider(BudgetSubProvider())
    }

}
