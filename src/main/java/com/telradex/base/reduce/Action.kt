/*
 * Names an action by type; appendParam creates payload on first use and overwrites a repeated key.
 */
package com.telradex.base.reduce

/**
 * 动作：type 区分动作，payload 携带参数
 */
class Action(val type: String, var payload: HashMap<String, Any>?) {

    /**
     * 添加参数，payload 为空时先创建
     */
    fun appendParam(key: String, value: Any) {
        val map = payload ?: HashMap<String, Any>().also { payload = it }
        map[key] = value
    }
}
