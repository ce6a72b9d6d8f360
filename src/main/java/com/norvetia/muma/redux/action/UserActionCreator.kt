/*
 * Dispatches user-profile actions to UserReduce. All but changeUserPhoto send no payload and act
 * as plain change signals.
 */
package com.norvetia.muma.redux.action

import com.telradex.base.reduce.Action
import com.telradex.base.reduce.ActionCreator
import com.norvetia.muma.redux.reduce.UserReduce

object UserActionCreator : ActionCreator() {
    fun updateUserMobile() {
        dispatch(Action(UserReduce.ACTION_UPDATE_USER_MOBILE, null))
    }

    fun setUserPwd() {
        dispatch(Action(UserReduce.ACTION_SET_USER_PWD, null))
    }

    fun changeUserTags() {
        dispatch(Action(UserReduce.ACTION_CHANGE_USER_TAGS, null))
    }

    fun changeUserInformation() {
        dispatch(Action(UserReduce.ACTION_CHANGE_USER_INFORMATION, null))
    }

    fun changeUserPhoto(photo: String) {
        val action = Action(UserReduce.ACTION_CHANGE_USER_PHOTO, null)
        // UserReduce reads this value back under the same "photo" key and casts it to String, so
        // renaming the key on either side breaks that branch.
        action.appendParam("photo", photo)
        dispatch(action)
    }
}
