package com.norvetia.muma.mvp.model

data class MsgTypeWrapper(
        val code: String,
        val message: String,
        val data: List<MessageBean>
) {
    /**
     * A message category with the description shown under its name.
     */
    data class MessageBean(
            val msgType: MsgType,
            val description: String?
    )
}
