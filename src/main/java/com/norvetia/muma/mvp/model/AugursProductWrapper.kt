/*
 * Bundles a code and message string with a single AugursProduct payload.
 */
package com.norvetia.muma.mvp.model

data class AugursProductWrapper(
    val code: String,
    val message: String,
    val data: AugursProduct,
)
