/*
 * Holds one vote record as an immutable value that Java serialization can carry.
 */
package com.norvetia.muma.mvp.model

import java.io.Serializable

/**
 * Equality, hashing and copy use all eleven constructor fields.
 */
data class VoteJnl(
    val id: Int,
    val remark: String,
    val targetGroup: Int,
    val targetId: Int,
    val userId: Int,
    val userMobile: String,
    val userName: String,
    val voteName: String,
    val userFace: String,
    val voteStatus: Int,
    val voteTime: String
) : Serializable
