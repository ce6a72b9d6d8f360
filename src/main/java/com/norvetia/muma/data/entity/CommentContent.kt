/*
 * Bundles one comment with its list of extension entries, which may be empty.
 */
package com.norvetia.muma.data.entity

data class CommentContent(
    val comment: CommentBean,
    val commentExts: List<CommentExt>
)
