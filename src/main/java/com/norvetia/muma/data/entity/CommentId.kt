/*
 * Wraps only a comment's integer id, for use inside EvaluateParams.
 */
package com.norvetia.muma.data.entity

data class CommentId(
    val id: Int
)
