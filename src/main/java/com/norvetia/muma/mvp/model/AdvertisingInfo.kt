/*
 * Holds one advertising entry as an immutable value with generated equality and copy.
 */
package com.norvetia.muma.mvp.model

/**
 * All eighteen properties are non-null without defaults, so each must be supplied.
 */
data class AdvertisingInfo(
    val account: String,
    val clickNum: Int,
    val createTime: String,
    val describe: String,
    val endTime: String,
    val groups: Int,
    val iconUrl: String,
    val id: Int,
    val location: String,
    val modifyTime: String,
    val name: String,
    val remark: String,
    val sort: Int,
    val startTime: String,
    val status: Byte,
    val stick: Byte,
    val style: Int,
    val type: Int
)
