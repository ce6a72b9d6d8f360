/*
 * Response envelope pairing a code and message with a page of coupons.
 */
package com.norvetia.muma.mvp.model

data class CouponWrapper(

    val code: String,
    val message: String,
    val data: Pages<CouponBean>
)
