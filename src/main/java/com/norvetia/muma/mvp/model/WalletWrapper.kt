/*
 * Pairs a response code and message with a single WalletBean payload.
 */
package com.norvetia.muma.mvp.model

data class WalletWrapper(
    val code: String,
    val message: String,
    val data: WalletBean
)
