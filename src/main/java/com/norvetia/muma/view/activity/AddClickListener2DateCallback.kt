package com.norvetia.muma.view.activity

import android.widget.TextView
import com.norvetia.muma.R

/**
 * Receives the date and time picked in the dialog and writes them, joined by one space, into the
 * birth time label. For example, "D" and "T" show as "D T".
 */
internal class AddClickListener2DateCallback(private val listener: AddClickListener2): (String, String) -> Unit {
    override fun invoke(date: String, time: String) {
        listener.activity.findViewById<TextView>(R.id.tv_user_birth_time).text = "$date $time"
    }
}
