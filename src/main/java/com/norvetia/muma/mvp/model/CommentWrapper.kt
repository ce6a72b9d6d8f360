/*
 * Response wrapper holding a status code and paged Comment entries.
 */
package com.norvetia.muma.mvp.model

data class CommentWrapper(val code:String,val data:Pages<Comment>)
