/*
 * Holds one order record as an immutable value, where every property is a non-null val with no
 * default, so all 35 must be passed when it is built.
 */
package com.norvetia.muma.mvp.model

/**
 * Amounts and times are kept as Strings and statuses as Int codes, so callers must do any parsing
 * or arithmetic themselves. The generated equals, hashCode and copy use every constructor
 * property.
 */
data class OrderListBean(
        val id: Int,
        val orderNo:String,
        val userId:Int,
        val targetId:Int,
        val targetType:Int,
        val augurId:Int,
        val augurName:String,
        val augurUrl:String,
        val orderName:String,
        val createTime:String,
        val updateTime:String,
        val orderNum:Int,
        val bonusId:String,
        val consult:String,
        val unit:String,
        val orderStatus:Int,
        val discussStatus:Int,
        val totalAmount:String,
        val disAmount:String,
        val payMent:String,
        val payStatus:Int,
        val payType:String,
        val closedTime:String,
        val isClosed:Int,
        val userName:String,
        val userFace:String,
        val mobile:String,
        val remark:String,
        val version:String,
        val report:String,
        val confirmTime:String,
        val discussTime:String,
        val cancelTime:String,
        val startTime:String,
        val reportTime:String
)
