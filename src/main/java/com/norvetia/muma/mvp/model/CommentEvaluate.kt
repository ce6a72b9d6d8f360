/*
 * Immutable value for one evaluation: a target, content, a grade and three further ratings, each
 * kept as a string.
 */
package com.norvetia.muma.mvp.model

data class CommentEvaluate(
        val targetId: String,
        val targetType: String,
        val augurId: Int,
        val serviceName: String,
        val content: String,
        val grade: String,
        val serviceQuality: String,
        val serviceAttitude: String,
        val replySpeed: String
)
