/*
 * Wraps the default EventBus in one lazily created instance, reached as instance or getInstance().
 * Store posts the states its reducers report here, and registered subscribers receive them.
 */
package com.telradex.base.reduce

import de.greenrobot.event.EventBus

/**
 * 事件总线：订阅者以 onEvent(state: State) 接收状态
 */
class BusProvider private constructor() {

    companion object {
        private val INSTANCE: BusProvider by lazy { BusProvider() }

        /**
         * JvmName lets Java call the getter as instance(), beside getInstance().
         */
        @get:JvmName("instance")
        val instance: BusProvider
            get() = INSTANCE

        @JvmStatic
        fun getInstance(): BusProvider = INSTANCE
    }

    private val bus: EventBus = EventBus.getDefault()

    fun register(subscriber: Any) {
        bus.register(subscriber)
    }

    fun unregister(subscriber: Any) {
        bus.unregister(subscriber)
    }

    fun isRegistered(subscriber: Any): Boolean = bus.isRegistered(subscriber)

    fun post(state: State) {
        bus.post(state)
    }
}
