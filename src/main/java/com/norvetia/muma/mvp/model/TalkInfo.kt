/*
 * Holds a single talk post as an immutable data record whose properties are all non-null Int or
 * String values, so equality and copy cover every field.
 */
package com.norvetia.muma.mvp.model

import java.io.Serializable

/**
 * Serializable works with Java serialization here because every property is an Int or a String,
 * both of which are serializable.
 */
data class TalkInfo(
    val anon: Int,
    val commentSum: Int,
    val content: String,
    val createTime: String,
    val extUrls: String,
    val faceUrl: String,
    val id: Int,
    val location: String,
    val mobile: String,
    val modifyTime: String,
    val name: String,
    val nickName: String,
    val remark: String,
    val replySum: Int,
    val report: Int,
    val sens: String,
    val stampSum: Int,
    val status: Int,
    val talkSum: Int,
    val topicId: Int,
    val topicName: String,
    val type: Int,
    val userId: Int,
    val voteSum: Int,
    val userIdentity: Int
) : Serializable
