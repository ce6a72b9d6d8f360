package com.norvetia.muma.mvp.model

/**
 * The daily articles come as a plain list, not a page.
 */
data class ArticlesDailyWrapper(
        val code: String,
        val message: String,
        val data: List<ArticleInfo>
)
