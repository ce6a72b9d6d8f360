/*
 * Submission payload pairing one evaluation with its list of extras.
 */
package com.norvetia.muma.mvp.model

data class CommentSubmitBean(val evaluate :CommentEvaluate,val exts:List<CommentExts>)
