/*
 * Describes one tag tied to a user, with its name, type, sort position, status and timestamps.
 */
package com.norvetia.muma.mvp.model

data class UserLabel(
        val createTime: String,
        val id: Int,
        val modifyTime: String,
        val profession: String,
        val remark: String,
        val sort: Int,
        val status: Int,
        val tagName: String,
        val tagType: Int,
        val userId: Int
)
