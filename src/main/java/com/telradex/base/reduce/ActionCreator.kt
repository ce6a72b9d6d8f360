/*
 * Subclasses call dispatch to pass each action to Store.instance.
 */
package com.telradex.base.reduce

/**
 * 动作创建者：把动作交给 Store 分发
 */
abstract class ActionCreator {
    protected fun dispatch(action: Action) {
        Store.instance.dispatch(action)
    }
}
