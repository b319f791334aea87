/*
 * Groups bill categories into four lists in one serializable response, and any of the lists may be
 * null.
 */
package com.dramenix.manager.bean

import java.io.Serializable

/**
 * Each list is a var holding a MutableList, so callers can replace it or edit it in place.
 */
data class BillCategoryResponse(
    var inList: MutableList<BillCategory>?,
    var inMoreList: MutableList<BillCategory>?,
    var outList: MutableList<BillCategory>?,
    var outMoreList: MutableList<BillCategory>?
):Serializable {
}
