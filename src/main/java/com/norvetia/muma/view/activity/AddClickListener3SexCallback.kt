package com.norvetia.muma.view.activity

import android.widget.TextView
import com.norvetia.muma.R

/**
 * Writes the text chosen in the sex dialog straight into the sex label, replacing whatever it
 * showed before.
 */
internal class AddClickListener3SexCallback(private val listener: AddClickListener3): (String) -> Unit {
    override fun invoke(text: String) {
        listener.activity.findViewById<TextView>(R.id.tv_user_sex).text = text
    }
}
