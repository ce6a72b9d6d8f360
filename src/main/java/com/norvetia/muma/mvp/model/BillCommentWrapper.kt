/*
 * Holds a response code and message beside one page of BillCommentBean entries.
 */
package com.norvetia.muma.mvp.model

data class BillCommentWrapper(val code : String,
                              val message : String,
                              val data: Pages<BillCommentBean>)
