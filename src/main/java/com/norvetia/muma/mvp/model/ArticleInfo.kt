package com.norvetia.muma.mvp.model

/**
 * One article in the list and banner; startTime is the raw "yyyy-MM-dd HH:mm:ss" string.
 */
data class ArticleInfo(
        val id: Int,
        val style: Int,
        val bannerUrl: String,
        val headline: String,
        val startTime: String,
        val browseSum: Int,
        val initBrowseSum: Int
)
