/*
 * Wraps a login response: a code, a message and a Data record holding two tokens, user details and
 * a role list.
 */
package com.norvetia.muma.mvp.model

import java.io.Serializable

data class LoginResponseWrapper(
    val code: String,
    val message: String,
    val data: Data
) : Serializable {
    data class Data(
        val token: String,
        val refreshToken: String,
        val user: User,
        val userInfo: UserInfo,
        val rules: List<UserRole>
    )
}
