/*
 * Serializable data holder pairing a talk with its extension lists and vote record.
 */
package com.norvetia.muma.mvp.model

import java.io.Serializable

data class Talk(
    val talk: TalkInfo,
    val extUrls: List<String>,
    val extList: List<ExtBean>,
    val voteJnl: VoteJnl
) : Serializable
