package com.norvetia.muma.redux.state

import com.telradex.base.reduce.State

/**
 * Reducer reply that pairs an action type and result code with optional data.
 */
data class CommonState<T>(
    val type: String,
    val result: Int,
    val data: T? = null,
    val tag: Any? = null
) : State()
