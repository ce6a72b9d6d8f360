/*
 * Response wrapper holding a status code and paged comment entries.
 */
package com.norvetia.muma.mvp.model

data class CommentListWrapper(val code:String,val data:Pages<CommentListBean>)
