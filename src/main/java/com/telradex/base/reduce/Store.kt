/*
 * One lazily built store: dispatch passes each action to every added reducer in turn and posts
 * each reported state on BusProvider.
 */
package com.telradex.base.reduce

import java.util.concurrent.CopyOnWriteArrayList

/**
 * 状态仓库：每个动作交给所有 Reduce，结果状态经 BusProvider 发给订阅者
 */
class Store private constructor() {

    companion object {
        @JvmStatic
        val instance: Store by lazy { Store() }
    }

    /**
     * Copy-on-write, so a reducer added during a dispatch is not seen by that dispatch.
     */
    private val reduces = CopyOnWriteArrayList<Reduce>()

    fun addReduce(reduce: Reduce) {
        reduces.add(reduce)
    }

    fun dispatch(action: Action) {
        reduces.forEach { reduce ->
            reduce.handleAction(action) { state -> BusProvider.instance.post(state) }
        }
    }
}
