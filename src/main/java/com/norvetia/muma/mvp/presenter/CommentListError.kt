/*
 * Stateless singleton error callback; invoking it with any message changes no state.
 */
package com.norvetia.muma.mvp.presenter

object CommentListError : (String) -> Unit {
    override fun invoke(it: String) {

    }
}
