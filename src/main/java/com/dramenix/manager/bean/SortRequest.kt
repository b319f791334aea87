/*
 * Carries an ordered list of Long ids as the body of a sort request.
 */
package com.dramenix.manager.bean

data class SortRequest(
    val idList: List<Long>
)
