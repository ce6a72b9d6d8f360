/*
 * Pairs a code string with a list of advertising entries, both non-null.
 */
package com.norvetia.muma.mvp.model

data class AdvertisingWrapper(
    val code: String,
    val data: List<AdvertisingInfo>
)
