/*
 * Carries a code and message with a single text payload instead of a page.
 */
package com.norvetia.muma.mvp.model

data class CashTipWrapper(val code: String,
                          val message: String,
                          val data: String)
