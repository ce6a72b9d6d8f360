/*
 * Holds one immutable topic record: its text, author, time strings, status and counts of clicks,
 * comments, votes, replies and talks.
 */
package com.norvetia.muma.mvp.model

import java.io.Serializable

/**
 * The account, modifyTime, remark and type fields are typed Any, so Java serialization of a
 * TopicInfo succeeds only if the values they hold are serializable too.
 */
data class TopicInfo(val account: Any, val author: String, val authorFace: String, val cache: Boolean, val clickSum: Int,
                     val commentSum: Int, val content: String, val createTime: String, val description: String, val endTime: String,
                     val id: Int, val imageUrl: String, val initClick: Int, val initDiscuss: Int, val initVote: Int,
                     val level: Int, val modifyTime: Any, val name: String, val remark: Any, val replySum: Int,
                     val sort: Int, val stamp: Int, val startTime: String, val status: Int, val talkSum: Int, val type: Any, val voteSum: Int): Serializable //返回回当前主题的信息
