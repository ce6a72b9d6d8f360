/*
 * Holds one reply as immutable values; as a data class it gets equals, hashCode, copy and toString
 * over all twenty properties.
 */
package com.norvetia.muma.mvp.model

/**
 * No property is nullable, so every value must be supplied.
 */
data class ReplyInfo(
    val commentId: Int,
    val content: String,
    val createTime: String,
    val extUrls: String,
    val fromIconUrl: String,
    val fromNickName: String,
    val fromUid: Int,
    val id: Int,
    val modifyTime: String,
    val replyId: Int,
    val replySum: Int,
    val replyType: Int,
    val sens: String,
    val stampSum: Int,
    val status: Int,
    val toIconUrl: String,
    val toNickName: String,
    val toUid: Int,
    val type: Int,
    val voteSum: Int
)
