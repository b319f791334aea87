/*
 * Holds a banner image URL, with a link and title that may be null.
 */
package com.dramenix.manager.bean

data class MomentBanner(
    val imgUrl: String,
    val linkUrl: String?,
    val title: String?,
)
