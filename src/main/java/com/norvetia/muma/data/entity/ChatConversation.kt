/*
 * Pairs a JPush IM conversation with its user info, which stays null until set.
 */
package com.norvetia.muma.data.entity

import cn.jpush.im.android.api.model.Conversation
import cn.jpush.im.android.api.model.UserInfo

data class ChatConversation(
    val conversation: Conversation,
    var userInfo: UserInfo?
)
