package com.norvetia.muma.mvp.model

/**
 * Unread order counts on the user side, one entry per order status.
 */
data class UserUnReadWrapper(
        val code: String,
        val message: String,
        val data: List<UnReadInfo>
)
