/*
 * Response envelope pairing a code string with one page of FansAndAttentionInfo entries.
 */
package com.norvetia.muma.mvp.model

data class FansAndAttentionWrapper(
    val code: String,
    val `data`: Pages<FansAndAttentionInfo>
)
