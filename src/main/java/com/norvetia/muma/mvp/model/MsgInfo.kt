/*
 * Holds one message record as an immutable value with twenty fields.
 */
package com.norvetia.muma.mvp.model

/**
 * All fields are non-null, and equality, hashing and copy come from the data class over every
 * field.
 */
data class MsgInfo(
    val click: Int,
    val createTime: String,
    val description: String,
    val headName: String,
    val id: Int,
    val imageUrl: String,
    val initClick: Int,
    val modifyTime: String,
    val msgContent: String,
    val msgStyle: Int,
    val msgUrl: String,
    val params: String,
    val paramsType: Int,
    val pushStatus: Int,
    val pushTime: String,
    val sort: Int,
    val status: String,
    val stick: Boolean,
    val type: Int,
    val userId: Int
)
