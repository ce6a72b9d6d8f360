/*
 * Bundles one reply with its VoteJnl and its list of ExtBean entries.
 */
package com.norvetia.muma.mvp.model

data class ReplyBean(
    val reply: ReplyInfo,
    val voteJnl: VoteJnl,
    val replyExts: List<ExtBean>
)
