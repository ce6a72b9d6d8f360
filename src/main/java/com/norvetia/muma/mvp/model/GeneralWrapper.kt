/*
 * Generic response envelope whose data is typed Any, so callers must cast it themselves.
 */
package com.norvetia.muma.mvp.model

data class GeneralWrapper(
    val code: String,
    val message: String,
    val `data`: Any
)
