/*
 * Pairs a response code with data that holds a User and its UserInfo.
 */
package com.norvetia.muma.mvp.model

data class UserInfoWrapper(val code: String,
                       val data: Data) {
    data class Data(val user: User, val userInfo: UserInfo)
}
