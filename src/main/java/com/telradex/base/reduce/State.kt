/*
 * Open base class whose companion holds distinct integer result codes from 1 to 11, naming the
 * outcome of an operation such as success, failure, timeout, empty data, missing permission or a
 * bad ID.
 */
package com.telradex.base.reduce

/**
 * 状态
 */
open class State {
    companion object {
        // 成功
        const val RESULT_SUCCESS = 1
        // 失败
        const val RESULT_FAILURE = 2
        // 超时
        const val RESULT_TIME_OUT = 3
        // 图形验证失败
        const val RESULT_GRAPHIC_VERIFY_FAILURE = 4
        // 数据为空
        const val RESULT_EMPTY = 5
        // 没有VIP
        const val RESULT_NO_VIP = 6
        // 已存在
        const val RESULT_EXIST = 7
        // 密码错误
        const val RESULT_PASSWORD_ERROR = 8
        // 没权限
        const val RESULT_NO_PERMISSION = 9
        // 不存在
        const val RESULT_NO_EXIST = 10
        // ID错误
        const val ID_FAILURE = 11
    }

}
