package com.norvetia.muma.mvp.model

/**
 * data is one page of articles.
 */
data class ArticlesWrapper(
        val code: String,
        val message: String,
        val data: Pages<ArticleInfo>
)
