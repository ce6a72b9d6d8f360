/*
 * Same code and message shape, but data is a Pages of AugursInfo entries.
 */
package com.norvetia.muma.mvp.model

data class AugursWrapper(
    val code: String,
    val message: String,
    val data: Pages<AugursInfo>,
)
