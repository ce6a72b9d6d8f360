/*
 * Supplies a no-argument callback whose invoke does nothing when called.
 */
package com.norvetia.muma.view.activity

internal object AddClickListener1Callback1 : () -> Unit {
    override fun invoke() {}
}
