/*
 * Login result holding the mobile number, access token and a book id.
 */
package com.dramenix.manager.bean

data class LoginResponse(
    val mobile: String,
    val accessToken: String,
    val bookId: Long
)
