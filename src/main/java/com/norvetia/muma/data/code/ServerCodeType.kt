package com.norvetia.muma.data.code

/**
 * 项目名：Muma
 *
 *
 * 类功能：@thread 错误码定义
 */

object ServerCodeType {
    /**
     * Because of the leading zero, compare server codes as text, not as integers.
     */
    const val CODE_200 = "0200"
}
