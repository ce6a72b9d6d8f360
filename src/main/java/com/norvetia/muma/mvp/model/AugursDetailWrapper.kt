package com.norvetia.muma.mvp.model

/**
 * One augur's details, in the same AugursInfo shape as the list entries.
 */
data class AugursDetailWrapper(
        val code: String,
        val message: String,
        val data: AugursInfo
)
