/*
 * Inflates the topic item layout without attaching it. Calling create adds it to this layout and
 * returns the view, so the call can be chained.
 */
package com.norvetia.muma.view.widget.talkview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import com.norvetia.muma.R

/**
 * 话题
 */
class TopicView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    private val view = LayoutInflater.from(context).inflate(R.layout.item_topic_view, this, false)

    fun create() = apply {
        initView()
        addView(view)
    }

    private fun initView() {

    }
}
