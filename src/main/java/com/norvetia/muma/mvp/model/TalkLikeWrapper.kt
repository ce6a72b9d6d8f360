/*
 * Carries a string code alongside TalkLike items held in Pages.
 */
package com.norvetia.muma.mvp.model

data class TalkLikeWrapper(
    val code: String,
    val data: Pages<TalkLike>
)
