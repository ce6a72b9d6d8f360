/*
 * Decodes the text after the first base64, marker, or all of it if there is none.
 */
package com.norvetia.muma.utils

import android.util.Base64

/**
 * Base64 解码（网页传来的图片数据，可带 data:image/...;base64, 前缀）
 */
object Base64Util {

    fun string2byte(s: String): ByteArray = Base64.decode(s.substringAfter("base64,"), Base64.DEFAULT)
}
