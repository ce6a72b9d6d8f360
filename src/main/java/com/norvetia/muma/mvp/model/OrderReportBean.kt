/*
 * Pairs one OrderReport with a list of CommentExts in a single value.
 */
package com.norvetia.muma.mvp.model

data class OrderReportBean(
        val orderReport: OrderReport,
        val exts: List<CommentExts>)
