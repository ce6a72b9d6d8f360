/*
 * Pairs a response code with a list of UserLabel entries.
 */
package com.norvetia.muma.mvp.model

data class UserLabelWrapper(val code: String,
                       val data: List<UserLabel>) {
}
