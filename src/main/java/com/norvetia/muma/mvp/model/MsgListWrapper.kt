/*
 * Wraps a code string and a Pages of MsgBean entries.
 */
package com.norvetia.muma.mvp.model

data class MsgListWrapper(
    val code: String,
    val data: Pages<MsgBean>
) {
    /**
     * Joins one MsgInfo with its MsgType and MsgReadInfo.
     */
    data class MsgBean(
        val msg: MsgInfo,
        val msgType: MsgType,
        val msgReadJni: MsgReadInfo
    )
}
