/*
 * Coupon record whose fields are fixed at construction, except a mutable selection flag that
 * defaults to false.
 */
package com.norvetia.muma.mvp.model

/**
 * Because selected is a constructor property, equality and hashCode change when it is toggled.
 */
data class CouponBean(

    val id: Int,
    val userId: Int,
    val augarId: Int,
    val bonusName: String,
    val bonusType: Int,
    val bonusTypeName: String,
    val bonusStatus: Int,
    val createTime: String,
    val updateTime: String,
    val startTime: String,
    val endTime: String,
    val totalAmount: String,
    val realAmount: String,
    val remark: String,

    var selected: Boolean = false
)
