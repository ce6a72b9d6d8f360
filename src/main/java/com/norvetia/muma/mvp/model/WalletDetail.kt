/*
 * Holds one wallet change record as an immutable value; money fields like changeMoney and
 * totalMoney are strings, so any arithmetic must parse them first.
 */
package com.norvetia.muma.mvp.model

data class WalletDetail(
    val id: Int,
    val userId: Int,
    val payNo: String,
    val name: String,
    val realName: String,
    val account: String,
    val accountType: String,
    val changeType: Int,
    val changeStatus: String,
    val changeMoney: String,
    val changeAmount: String,
    val totalMoney: String,
    val finishStatus: Int,
    val createTime: String,
    val updateTime: String,
    val remark: String
)
