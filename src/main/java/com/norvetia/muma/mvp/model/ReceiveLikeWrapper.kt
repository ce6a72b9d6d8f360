/*
 * Models a response with a code, a message and a Pages of TalkLikeInfo entries, each holding
 * comment, reply and vote data plus details of the talk and its author.
 */
package com.norvetia.muma.mvp.model

data class ReceiveLikeWrapper(
    val code: String,
    val message: String,
    val data: Pages<TalkLikeInfo>
) {
    /**
     * The status and talkType fields are typed Any, so callers must check their runtime type
     * before using them.
     */
    data class TalkLikeInfo(
        val comment: CommentInfo,
        val extType: Int,
        val id: Int,
        val opType: Int,
        val reply: ReplyInfo,
        val status: Any,
        val talkContent: String,
        val talkId: Int,
        val talkNickName: String,
        val talkType: Any,
        val talkUrl: String,
        val talkUserIcon: String,
        val talkUserId: Int,
        val talkTopicName: String,
        val voteJnl: VoteJnl
    )
}
