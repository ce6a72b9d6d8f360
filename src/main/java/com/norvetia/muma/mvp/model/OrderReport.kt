/*
 * Order report record with value equality; type and extType fall back to "2" when omitted.
 */
package com.norvetia.muma.mvp.model

data class OrderReport(
        val orderId: String,
        val augurId: String,
        val content: String,
        val reportContact: String,
        val type: String = "2",
        val extType: String = "2"
)
