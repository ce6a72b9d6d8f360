/*
 * Holds one order's detail record as an immutable value; Kotlin generates equals, hashCode,
 * toString, copy and componentN functions from every constructor property.
 */
package com.norvetia.muma.mvp.model

/**
 * All properties are non-null vals, so changing a field means calling copy. Most are String; id,
 * userId, augurId and orderStatus are Int, and noPayTTL and refundTTL are Long.
 */
data class OrderDetailBean (
    val id: Int,
    val orderNo: String,
    val userId: Int,
    val targetId: String,
    val targetType: String,
    val augurId: Int,
    val augurName: String,
    val augurUrl: String,
    val orderName: String,
    val createTime: String,
    val updateTime: String,
    val orderNum: String,
    val bonusId: String,
    val consult: String,
    val unit: String,
    val orderStatus: Int,
    val discussStatus: String,
    val totalAmount: String,
    val disAmount: String,
    val payMent: String,
    val payStatus: String,
    val payType: String,
    val closedTime: String,
    val isClosed: String,
    val userName: String,
    val userFace: String,
    val mobile: String,
    val remark: String,
    val version: String,
    val report: String,
    val confirmTime: String,
    val discussTime: String,
    val cancelTime: String,
    val startTime: String,
    val paySource: String,
    val payTime: String,
    val refundTime: String,
    val noPayTTL: Long,
    val refundTTL: Long
)
