/*
 * Immutable record of one user entry in a fans or attention list, delivered in pages by
 * FansAndAttentionWrapper.
 */
package com.norvetia.muma.mvp.model

data class FansAndAttentionInfo(
    val checkStatus: Int,
    val createTime: String,
    val faceUrl: String,
    val horoscope: String,
    val id: Int,
    val modifyTime: String,
    val sex: Int,
    val status: Int,
    val u1: Int,
    val u2: Int,
    val userName: String
)
