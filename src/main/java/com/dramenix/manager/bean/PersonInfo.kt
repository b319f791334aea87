/*
 * Profile record where only nickname, gender and mobile can change; mobile defaults to null.
 */
package com.dramenix.manager.bean

data class PersonInfo(
    val account: Long,
    var nickname: String,
    val headImgUrl: String,
    var gender: Int,
    var mobile: String? = null
)
