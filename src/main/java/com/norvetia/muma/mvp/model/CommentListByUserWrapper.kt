/*
 * Response wrapper holding a status code and a plain comment list.
 */
package com.norvetia.muma.mvp.model

data class CommentListByUserWrapper(val code:String,val data: List<CommentListBean>)
