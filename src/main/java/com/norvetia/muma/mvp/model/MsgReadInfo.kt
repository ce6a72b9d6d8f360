/*
 * Holds one immutable record linking a msgId and userId with a clickSum, all fields non-null.
 */
package com.norvetia.muma.mvp.model

data class MsgReadInfo(
    val clickSum: Int,
    val createTime: String,
    val id: Int,
    val mType: Int,
    val modifyTime: String,
    val msgId: Int,
    val msgName: String,
    val status: Int,
    val userId: Int
)
