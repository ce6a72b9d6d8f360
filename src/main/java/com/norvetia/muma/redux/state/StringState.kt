package com.norvetia.muma.redux.state

import com.telradex.base.reduce.State

/**
 * Reducer reply that carries an action type, a result code and a text message.
 */
data class StringState(
    val type: String,
    val result: Int,
    val msg: String
) : State()
