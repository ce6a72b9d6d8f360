/*
 * Holds one article's fields as read-only values: author, banner, content text and link, counters
 * for browses, votes, replies and comments, and timestamps kept as plain strings.
 */
package com.norvetia.muma.mvp.model

/**
 * isStick is typed Any, so callers must check its runtime type before using it.
 */
data class ArticleDetails(
        val articleTypeId: Int,
        val authorFace: String,
        val authorId: Int,
        val authorName: String,
        val bannerUrl: String,
        val browseSum: Int,
        val commentSum: Int,
        val content: String,
        val contentUrl: String,
        val createTime: String,
        val endTime: String,
        val headline: String,
        val id: Int,
        val initBrowseSum: Int,
        val initVoteSum: Int,
        val isStick: Any,
        val modifyTime: String,
        val replySum: Int,
        val sort: Int,
        val startTime: String,
        val status: Int,
        val style: Int,
        val totalComment: Int,
        val typeName: String,
        val voteSum: Int
)
