/*
 * Turns square-related update actions into StringState notifications. Each known type is echoed
 * back through the callback with result 1 and an empty message. No payload is read and no other
 * state is touched, so the reply only signals which kind of content changed.
 */
package com.norvetia.muma.redux.reduce

import com.telradex.base.reduce.Action
import com.telradex.base.reduce.Reduce
import com.telradex.base.reduce.State
import com.norvetia.muma.redux.state.StringState

class SquareReduce : Reduce {
    /**
     * Each constant is both the action type matched below and the type field of the emitted state,
     * so dispatchers and listeners must compare against these same values.
     */
    companion object {
        const val ACTION_UPDATE_EVALUATE = "UPDATE_EVALUATE"
        const val ACTION_UPDATE_DYNAMIC = "UPDATE_DYNAMIC"
        const val ACTION_UPDATE_TOPIC_DYNAMIC = "UPDATE_TOPIC_DYNAMIC"
        const val ACTION_UPDATE_SINGLE_DYNAMIC = "UPDATE_SINGLE_DYNAMIC"
        const val ACTION_UPDATE_ATTENTION = "UPDATE_ATTENTION"
    }

    override fun handleAction(action: Action, call: (State) -> Unit) {
        // Action types outside this list fall through, and the callback is never invoked for them.
        when (action.type) {
            ACTION_UPDATE_EVALUATE -> {
                call(StringState(ACTION_UPDATE_EVALUATE, 1, ""))
            }
            ACTION_UPDATE_DYNAMIC -> {
                call(StringState(ACTION_UPDATE_DYNAMIC, 1, ""))
            }
            ACTION_UPDATE_TOPIC_DYNAMIC -> {
                call(StringState(ACTION_UPDATE_TOPIC_DYNAMIC, 1, ""))
            }
            ACTION_UPDATE_SINGLE_DYNAMIC -> {
                call(StringState(ACTION_UPDATE_SINGLE_DYNAMIC, 1, ""))
            }
            ACTION_UPDATE_ATTENTION -> {
                call(StringState(ACTION_UPDATE_ATTENTION, 1, ""))
            }
        }
    }

}
