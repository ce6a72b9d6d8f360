/*
 * Response envelope holding a code plus a comment paired with its paged replies.
 */
package com.norvetia.muma.mvp.model

data class EvaluateDetailsWrapper(

    val code: String,
    val data: EvaluateDetails
) {
    data class EvaluateDetails(
        val commentDTO: CommentDTO,
        val pageInfo: Pages<ReplyBean>
    )
}
