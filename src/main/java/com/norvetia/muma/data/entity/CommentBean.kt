/*
 * Holds one comment's text, sender icon, nickname and uid, plus topic id, topic type and type.
 */
package com.norvetia.muma.data.entity

data class CommentBean(
    val content: String,
    val fromIconUrl: String,
    val fromNickName: String,
    val fromUid: String,
    val topicId: Int,
    val topicType: Int,
    val type: Int
)
