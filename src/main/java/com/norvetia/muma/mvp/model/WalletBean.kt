package com.norvetia.muma.mvp.model

/**
 * 钱包
 */
data class WalletBean(
    val id: Int,
    val userId: Int,
    val payPassword: String,
    val name: String,
    val idcard: String,
    val bindAlipay: String,
    val cipherBinding: String,
    val bindWexin: String,//微信
    val income: String,
    val totalMoney: String,
    val expense: String,
    val preventMoney: String,
    val status: String,
    val createTime: String,
    val updateTime: String,
    val remark: String
)
