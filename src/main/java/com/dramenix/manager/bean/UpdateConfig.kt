/*
 * Holds an app update's settings, listed in the comments below; Serializable lets the whole object
 * be written with Java serialization.
 */
package com.dramenix.manager.bean

import java.io.Serializable

data class UpdateConfig(

    /**强制更新*/
    val constraintUpdate: Int,

    /**下载路径*/
    val downloadUrl: String,

    /**内部版本号*/
    val insideVersion: String,

    /**外部版本号*/
    val outsideVersion: String,

    /**更新内容*/
    val updateContent: String,

    ) : Serializable
