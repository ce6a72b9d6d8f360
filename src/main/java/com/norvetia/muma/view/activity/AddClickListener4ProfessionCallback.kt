/*
 * Shows the chosen identity, then rebuilds the activity's selected tags. They are cleared,
 * refilled from currentTags only when the choice equals defaultProfession, and resetSelectTag
 * refreshes them.
 */
package com.norvetia.muma.view.activity

import android.widget.TextView
import com.norvetia.muma.R

internal class AddClickListener4ProfessionCallback(private val listener: AddClickListener4): (String) -> Unit {
    override fun invoke(text: String) {
        listener.activity.findViewById<TextView>(R.id.tv_user_identity).text = text
        // Clearing first means any other profession leaves selectTags empty when resetSelectTag
        // runs.
        listener.activity.selectTags.clear()
        if (text == listener.activity.defaultProfession) {
            listener.activity.selectTags.addAll(listener.activity.currentTags)
        }
        listener.activity.resetSelectTag()
    }
}
