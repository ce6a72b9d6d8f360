package com.norvetia.uilibrary

import android.content.Context
import android.util.TypedValue

/**
 * The result is truncated, so 13dp at density 2.625 gives 34.125, which becomes 34.
 */
fun Context.dp2px(dp: Int): Int {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), getResources().getDisplayMetrics()).toInt()
}

fun Context.sp2px(sp: Int): Int {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp.toFloat(), getResources().getDisplayMetrics()).toInt()
}

/* Function form, dp2px(context, n), used by files that import this one */
@JvmName("dp2pxOf")
fun dp2px(ctx: Context?, dp: Int) = ctx!!.dp2px(dp)
