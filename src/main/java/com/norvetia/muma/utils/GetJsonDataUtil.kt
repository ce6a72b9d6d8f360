package com.norvetia.muma.utils

import android.content.Context

/**
 * 读取 assets 下的 json 文件
 */
class GetJsonDataUtil {

    fun getJson(ctx: Context, fileName: String): String =
            ctx.assets.open(fileName).bufferedReader().use { it.readText() }
}
