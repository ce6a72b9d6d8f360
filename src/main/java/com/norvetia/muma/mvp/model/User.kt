package com.norvetia.muma.mvp.model

/**
 * The account part of a login or user-info response; cipherBinding is null until a password is
 * bound.
 */
data class User(
        val id: Int,
        val face: String,
        val nickName: String,
        val mobile: String,
        val sex: Int,
        val cipherBinding: String?,
        val complete: Int
)
