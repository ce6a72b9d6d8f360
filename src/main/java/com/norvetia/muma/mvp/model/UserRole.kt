/*
 * Holds one role record for a user, as listed in UserRoleWrapper's data.
 */
package com.norvetia.muma.mvp.model

data class UserRole(
        val id: Int,
        val userId: Int,
        val status: Int,
        val createTime: String,
        val updateTime: String,
        val ruleContent: String,
        val sort: Int,
        val online: Int,
        val remark: String
)
