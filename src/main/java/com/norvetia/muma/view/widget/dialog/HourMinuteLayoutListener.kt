/*
 * Supplies an empty callback for a custom picker layout, leaving its views untouched.
 */
package com.norvetia.muma.view.widget.dialog

import android.view.View
import com.bigkoo.pickerview.listener.CustomListener

internal object HourMinuteLayoutListener : CustomListener {

    override fun customLayout(v: View?) {
    }

}
