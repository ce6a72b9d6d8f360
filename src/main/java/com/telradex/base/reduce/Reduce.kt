package com.telradex.base.reduce

/**
 * 处理动作，结果状态通过 call 回传
 */
interface Reduce {
    fun handleAction(action: Action, call: (State) -> Unit)
}
