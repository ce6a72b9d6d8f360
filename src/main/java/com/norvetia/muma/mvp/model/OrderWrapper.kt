/*
 * Nested classes follow the response shape: code and message wrap data, which wraps OrderResult.
 */
package com.norvetia.muma.mvp.model

data class OrderWrapper(
        val code: String,
        val message: String,
        val data: OrderResponse
){
    data class OrderResponse(
            val order: OrderResult,
            val payFlag: Int
    ){
        /**
         * Innermost level: the order's numeric id and its payType string.
         */
        data class OrderResult(
                val id: Int,
                val payType: String
        )
    }
}
