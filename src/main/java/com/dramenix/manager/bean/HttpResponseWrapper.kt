/*
 * Generic response envelope: a nullable payload of covariant type T, plus a status code and
 * message.
 */
package com.dramenix.manager.bean

data class HttpResponseWrapper<out T>(val data: T?, val code: Int, val msg: String)
