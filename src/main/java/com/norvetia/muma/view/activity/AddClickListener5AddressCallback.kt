package com.norvetia.muma.view.activity

import android.widget.TextView
import com.norvetia.muma.R

/**
 * Stores the three picked address parts as the activity's birth province, city and area. It also
 * shows them joined by single spaces in the birth address label, so "A", "B", "C" display as "A B
 * C".
 */
internal class AddClickListener5AddressCallback(private val listener: AddClickListener5): (String, String, String) -> Unit {
    override fun invoke(text1: String, text2: String, text3: String) {
        listener.activity.birthProvince = text1
        listener.activity.birthCity = text2
        listener.activity.birthArea = text3
        listener.activity.findViewById<TextView>(R.id.tv_user_birth_address).text = "$text1 $text2 $text3"
    }
}
