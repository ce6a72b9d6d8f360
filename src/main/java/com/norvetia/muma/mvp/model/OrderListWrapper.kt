package com.norvetia.muma.mvp.model

/**
 * One page of orders, for both the user and the augur lists.
 */
data class OrderListWrapper(
        val code: String,
        val message: String,
        val data: Pages<OrderListBean>
)
