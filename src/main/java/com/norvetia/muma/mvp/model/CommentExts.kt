/*
 * Immutable value describing one extension by its type, URL, time and face URL.
 */
package com.norvetia.muma.mvp.model

data class CommentExts(
        val extType: String,
        val extUrl: String,
        val extTime: String,
        val extFaceUrl: String
)
