/*
 * Response envelope holding a code, a message and a UserRole list.
 */
package com.norvetia.muma.mvp.model

data class UserRoleWrapper(
        val code: String,
        val message: String,
        val data: List<UserRole>
)
