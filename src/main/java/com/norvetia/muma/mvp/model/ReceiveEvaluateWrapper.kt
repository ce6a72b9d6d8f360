/*
 * Holds a paged response: a code and message wrap Pages of TalkEvaluateInfo entries, each pairing
 * a talk's details with parent and reply ReplyInfo and a CommentInfo.
 */
package com.norvetia.muma.mvp.model

data class ReceiveEvaluateWrapper(
    val code: String,
    val message: String,
    val data: Pages<TalkEvaluateInfo>
) {
    /**
     * status and talkType are typed Any, so callers must check their runtime type before using
     * them.
     */
    data class TalkEvaluateInfo(
        val extType: Int,
        val id: Int,
        val opType: Int,
        val parent: ReplyInfo,
        val reply: ReplyInfo,
        val status: Any,
        val talkContent: String,
        val talkId: Int,
        val talkNickName: String,
        val talkTopicName: String,
        val talkType: Any,
        val talkUrl: String,
        val talkUserIcon: String,
        val talkUserId: Int,
        val comment: CommentInfo
    )
}
