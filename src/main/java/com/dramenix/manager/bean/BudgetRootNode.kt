/*
 * Expandable tree node for a budget type; childNode is settable, so child rows can be attached
 * after construction.
 */
package com.dramenix.manager.bean

import com.chad.library.adapter.base.entity.node.BaseExpandNode
import com.chad.library.adapter.base.entity.node.BaseNode

data class BudgetRootNode(
        val id: Long,
        val typeName: String,
        var selectAll: Boolean,
        override var childNode: MutableList<BaseNode>? = null
): BaseExpandNode()
