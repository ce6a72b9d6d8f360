/*
 * A second no-argument callback object; invoking it performs no action.
 */
package com.norvetia.muma.view.activity

internal object AddClickListener1Callback2 : () -> Unit {
    override fun invoke() {}
}
