/*
 * Describes one comment extension by type, URL, face URL and integer time.
 */
package com.norvetia.muma.data.entity

data class CommentExt(
    val extType: String,
    val extUrl: String,
    val extFaceUrl: String,
    val extTime: Int
)
