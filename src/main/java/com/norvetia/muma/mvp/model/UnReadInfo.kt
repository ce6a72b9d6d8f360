package com.norvetia.muma.mvp.model

/**
 * How many orders in orderStatus are waiting to be seen.
 */
data class UnReadInfo(
        val orderStatus: Int,
        val totalNum: Int
)
