/*
 * Pairs one TalkInfo with a VoteJnl and a list of ExtBean.
 */
package com.norvetia.muma.mvp.model

data class TalkLike(
    val talk: TalkInfo,
    val voteJnl: VoteJnl,
    val extList: List<ExtBean>
)
