/*
 * Immutable record of one evaluation: its author, the target and service it concerns, its text and
 * its ratings. Equality, copy and toString come from the listed fields.
 */
package com.norvetia.muma.mvp.model

/**
 * The ratings grade, serviceQuality, serviceAttitude and replySpeed are held as strings, so any
 * numeric comparison must parse them first.
 */
data class BillCommentEvaluate(val id: Int,
                               val targetId: Int,
                               val targetType: String,
                               val augurId: Int,
                               val userId: Int,
                               val userNickName: String,
                               val userFaceUrl: String,
                               val serviceName: String,
                               val status: Int,
                               val createTime: String,
                               val updateTime: String,
                               val content: String,
                               val grade: String,
                               val serviceQuality: String,
                               val serviceAttitude: String,
                               val replySpeed: String,
                               val remark: String)
