/*
 * Groups a comment id with paging values, where pageNum is a String, plus target group and user
 * id.
 */
package com.norvetia.muma.data.entity

data class EvaluateParams(
    val comment: CommentId,
    val pageNum: String,
    val pageSize: Int,
    val targetGroup: String,
    val userId: Int
)
