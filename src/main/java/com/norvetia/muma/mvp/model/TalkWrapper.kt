/*
 * Pairs a code string with a Pages of Talk; Java serialization also needs Pages and Talk to be
 * Serializable.
 */
package com.norvetia.muma.mvp.model

import java.io.Serializable

data class TalkWrapper(
    val code: String,
    val data: Pages<Talk>
) : Serializable
