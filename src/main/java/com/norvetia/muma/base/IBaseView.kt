/*
 * Callback contract through which results and failures reach a view, tagged by type.
 */
package com.norvetia.muma.base

interface IBaseView {
    companion object {
        const val RESULT_OK = 1
        const val RESULT_ERROR = 2
    }

    /**
     * 请求成功后的返回
     */
    fun success(type: Int, data: Any)

    fun error(type: Int, data: Any)
}
