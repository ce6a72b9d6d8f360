package com.norvetia.muma.mvp.model

data class MsgUnreadWrapper(
        val code: String,
        val message: String,
        val data: MsgUnread
) {
    /**
     * Total of unread messages over every type.
     */
    data class MsgUnread(val unReadTotal: Int)
}
