package com.norvetia.muma.mvp.model

/**
 * Evaluations of one order: the order's own evaluate plus a page of the rest.
 */
data class AugurBillCommentWrapper(
        val code: String,
        val message: String,
        val data: BillComment
)
