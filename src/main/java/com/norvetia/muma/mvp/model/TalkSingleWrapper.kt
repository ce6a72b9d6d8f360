/*
 * Carries a string code with a plain, unpaged list of Talk.
 */
package com.norvetia.muma.mvp.model

data class TalkSingleWrapper(
    val code: String,
    val data: List<Talk>
)
