package com.norvetia.muma.mvp.model

data class PayOrderWrapper(
        val code: String,
        val message: String,
        val data: PayOrderResult
) {
    /**
     * orderPayInfo is the order string handed to the Alipay client.
     */
    data class PayOrderResult(val orderPayInfo: String)
}
