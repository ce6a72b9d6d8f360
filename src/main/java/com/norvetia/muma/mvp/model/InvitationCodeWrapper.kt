/*
 * Holds a response made of a code string, a message and one nested InvitationCodeInfo record.
 */
package com.norvetia.muma.mvp.model

data class InvitationCodeWrapper(
    val code: String,
    val message: String,
    val data: InvitationCodeInfo
) {
    /**
     * A plain value record: the time fields stay strings and status stays an Int, with nothing
     * parsed here.
     */
    data class InvitationCodeInfo(
        val id: Int,
        val userId: Int,
        val userName: String,
        val mobile: String,
        val referrerNo: String,
        val createTime: String,
        val modifyTime: String,
        val status: Int,
        val referrerName: String,
        val remark: String
    )
}
