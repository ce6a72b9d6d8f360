package com.norvetia.muma.mvp.model

/**
 * Unread order counts on the augur side, one entry per order status.
 */
data class AugurUnReadWrapper(
        val code: String,
        val message: String,
        val data: List<UnReadInfo>
)
