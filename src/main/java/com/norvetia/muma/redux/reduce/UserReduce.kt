/*
 * Handles user-profile actions. Four of them are echoed back as StringState with result 1 and an
 * empty message, while the photo change also persists the new avatar and returns it. Every reply
 * goes through the callback synchronously within handleAction.
 */
package com.norvetia.muma.redux.reduce

import com.telradex.base.reduce.Action
import com.telradex.base.reduce.Reduce
import com.telradex.base.reduce.State
import com.norvetia.muma.module.tools.Preferences
import com.norvetia.muma.redux.state.StringState

class UserReduce : Reduce {
    companion object {
        const val ACTION_CHANGE_USER_PHOTO = "CHANGE_USER_PHOTO"
        const val ACTION_CHANGE_USER_INFORMATION = "CHANGE_USER_INFORMATION"
        const val ACTION_CHANGE_USER_TAGS = "CHANGE_USER_TAGS"
        const val ACTION_SET_USER_PWD = "SET_USER_PWD"
        /**
         * Types are matched by exact string value, so this lowercase value is what any dispatcher
         * must send.
         */
        const val ACTION_UPDATE_USER_MOBILE = "update_user_mobile"
    }

    override fun handleAction(action: Action, call: (State) -> Unit) {
        when (action.type) {
            ACTION_UPDATE_USER_MOBILE -> {
                call(StringState(ACTION_UPDATE_USER_MOBILE, 1, ""))
            }
            ACTION_SET_USER_PWD -> {
                call(StringState(ACTION_SET_USER_PWD, 1, ""))
            }
            ACTION_CHANGE_USER_TAGS -> {
                call(StringState(ACTION_CHANGE_USER_TAGS, 1, ""))
            }
            ACTION_CHANGE_USER_INFORMATION -> {
                call(StringState(ACTION_CHANGE_USER_INFORMATION, 1, ""))
            }
            ACTION_CHANGE_USER_PHOTO -> {
                // Requires a payload holding a String under "photo". A null payload throws at !!,
                // and a missing or non-String value fails the cast.
                val photo = action.payload!!["photo"] as String
                // The save call is made before the callback runs, so listeners are notified only
                // after the new avatar has been handed to Preferences.
                Preferences.saveString("key_user_avatar", photo)
                // Unlike the other branches, the message field carries the photo value back to
                // listeners.
                call(StringState(ACTION_CHANGE_USER_PHOTO, 1, photo))
            }
        }
    }
}
