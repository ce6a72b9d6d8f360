/*
 * Five dispatchers, one per SquareReduce action, each sending no payload. The matching reducer
 * branch replies with a StringState of result 1 and an empty message, so listeners can tell these
 * events apart only by their type.
 */
package com.norvetia.muma.redux.action

import com.telradex.base.reduce.Action
import com.telradex.base.reduce.ActionCreator
import com.norvetia.muma.redux.reduce.SquareReduce

object SquareActionCreator : ActionCreator() {
    fun updateEvaluate() {
        dispatch(Action(SquareReduce.ACTION_UPDATE_EVALUATE, null))
    }

    fun updateDynamic() {
        dispatch(Action(SquareReduce.ACTION_UPDATE_DYNAMIC, null))
    }

    fun updateTopicDynamic() {
        dispatch(Action(SquareReduce.ACTION_UPDATE_TOPIC_DYNAMIC, null))
    }

    fun updateSingleDynamic() {
        dispatch(Action(SquareReduce.ACTION_UPDATE_SINGLE_DYNAMIC, null))
    }

    fun updateAttention() {
        dispatch(Action(SquareReduce.ACTION_UPDATE_ATTENTION, null))
    }

}
