/*
 * Tree node wrapping a category list; childNode defaults to null, so it has no children.
 */
package com.dramenix.manager.bean

import com.chad.library.adapter.base.entity.node.BaseNode

data class BudgetSubNode(
        val categoryVOList: List<BudgetCategory>,
        override val childNode: MutableList<BaseNode>? = null

):BaseNode()
