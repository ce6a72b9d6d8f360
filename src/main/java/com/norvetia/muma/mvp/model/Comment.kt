/*
 * Groups a CommentInfo with its TalkInfo and two separate lists of ExtBean.
 */
package com.norvetia.muma.mvp.model

data class Comment(val comment: CommentInfo,
                   val talk: TalkInfo,
                   val extList: List<ExtBean>,
                   val commentExts: List<ExtBean>)
