/*
 * Runtime exception wrapping either a cause plus numeric code, or a message as a new Throwable
 * cause.
 */
package com.norvetia.muma.net.exception

/**
 * 自定义异常
 */

class ApiException : RuntimeException {
    private var code: Int? = null

    constructor(throwable: Throwable, code: Int) : super(throwable) {
        this.code = code
    }

    constructor(message: String) : super(Throwable(message)) {}

}
