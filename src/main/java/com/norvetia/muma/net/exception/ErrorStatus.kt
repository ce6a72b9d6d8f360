package com.norvetia.muma.net.exception

/**
 * 自定义异常错误代码
 */
object ErrorStatus {

    /**
     * 请求成功
     */
    @JvmField
    val SUCCESS = 0

    /**
     * 未知错误
     */
    @JvmField
    var UNKNOWN_ERROR = 1002

    /**
     * 服务器错误
     */
    @JvmField
    var SERVER_ERROR = 1003

    /**
     * 网络错误
     */
    @JvmField
    var NETWORK_ERROR = 1004

    /**
     * API解析错误
     */
    @JvmField
    val API_ERROR = 1005
}
