/*
 * Pairs one CommentDTO with a list of ReplyInfo replies.
 */
package com.norvetia.muma.mvp.model

data class CommentListBean(
        val commentDTO: CommentDTO,
        val replys: List<ReplyInfo>
)
