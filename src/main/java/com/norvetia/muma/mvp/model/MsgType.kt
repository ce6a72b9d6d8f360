package com.norvetia.muma.mvp.model

/**
 * A message category; name and icon may be missing.
 */
data class MsgType(
        val name: String?,
        val icon: String?,
        val type: Int = 0
)
