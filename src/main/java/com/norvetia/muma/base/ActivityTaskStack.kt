package com.norvetia.muma.base

import java.util.Stack

/**
 * 已打开的 Activity 栈：BaseActivity 在 onCreate 入栈、onDestroy 出栈
 */
object ActivityTaskStack {

    private val stack = Stack<BaseActivity>()

    fun add(activity: BaseActivity) {
        stack.push(activity)
    }

    fun remove(activity: BaseActivity) {
        stack.remove(activity)
    }

    /**
     * 栈顶（最近打开）的 Activity，栈空时为 null
     */
    fun getTop(): BaseActivity? = if (stack.isEmpty()) null else stack.peek()

    /**
     * 关闭栈中所有 Activity
     */
    fun finishAll() {
        stack.toList().forEach { if (!it.isFinishing) it.finish() }
        stack.clear()
    }
}
