/*
 * Immutable value for one comment, with text, author details, string timestamps, and integer
 * counters, status and topic fields.
 */
package com.norvetia.muma.mvp.model

/**
 * extUrls is held as one String, not as a list.
 */
data class CommentInfo(
        val content: String,
        val createTime: String,
        val extUrls: String,
        val fromIconUrl: String,
        val fromNickName: String,
        val fromUid: Int,
        val id: Int,
        val modifyTime: String,
        val replySum: Int,
        val sens: String,
        val stampSum: Int,
        val status: Int,
        val stick: Int,
        val topicId: Int,
        val topicType: Int,
        val type: Int,
        val voteSum: Int
)
