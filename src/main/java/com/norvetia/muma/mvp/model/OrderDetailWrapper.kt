package com.norvetia.muma.mvp.model

/**
 * data is the single order asked for.
 */
data class OrderDetailWrapper(
        val code: String,
        val message: String,
        val data: OrderDetailBean
)
