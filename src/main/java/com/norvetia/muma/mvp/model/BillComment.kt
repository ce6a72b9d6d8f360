/*
 * Pairs one BillCommentBean with a Pages holding more BillCommentBean entries.
 */
package com.norvetia.muma.mvp.model

data class BillComment(
    val evaluate: BillCommentBean,
    val pageInfo: Pages<BillCommentBean>,
)
