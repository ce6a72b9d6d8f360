/*
 * Bundles a CommentInfo with a VoteJnl and one list of ExtBean, all non-nullable.
 */
package com.norvetia.muma.mvp.model

data class CommentDTO(val comment: CommentInfo,
                      val voteJnl: VoteJnl,
                      val commentExts: List<ExtBean>)
