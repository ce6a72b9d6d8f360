/*
 * A RecyclerView subclass with no added behaviour; its three constructors forward context,
 * attributes and default style unchanged, so it can be created in code or inflated from XML.
 */
package com.norvetia.uilibrary.recycleView

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet

class InterceptRecyclerView : RecyclerView {
    /* constructor */
    constructor(context: Context) : super(context) {}
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
    }
}
