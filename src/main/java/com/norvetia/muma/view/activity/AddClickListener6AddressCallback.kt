package com.norvetia.muma.view.activity

import android.widget.TextView
import com.norvetia.muma.R

/**
 * Stores the picked parts as the activity's current province, city and area, and shows them
 * space-joined in the current address label. The birth address fields are left unchanged.
 */
internal class AddClickListener6AddressCallback(private val listener: AddClickListener6): (String, String, String) -> Unit {
    override fun invoke(text1: String, text2: String, text3: String) {
        listener.activity.nowProvince = text1
        listener.activity.nowCity = text2
        listener.activity.nowArea = text3
        listener.activity.findViewById<TextView>(R.id.tv_user_now_address).text = "$text1 $text2 $text3"
    }
}
