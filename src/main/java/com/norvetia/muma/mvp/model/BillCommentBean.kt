/*
 * Combines one BillCommentEvaluate with a list of CommentExts entries.
 */
package com.norvetia.muma.mvp.model

data class BillCommentBean(
    val evaluate: BillCommentEvaluate,
    val exts: List<CommentExts>,
)
