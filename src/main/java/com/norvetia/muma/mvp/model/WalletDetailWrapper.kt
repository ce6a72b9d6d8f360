/*
 * Wraps a response code and message around a Pages of WalletDetail records.
 */
package com.norvetia.muma.mvp.model

data class WalletDetailWrapper(
    val code: String,
    val message: String,
    val data: Pages<WalletDetail>
)
