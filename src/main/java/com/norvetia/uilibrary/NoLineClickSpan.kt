package com.norvetia.uilibrary

import android.text.TextPaint
import android.text.style.ClickableSpan

/**
 * A clickable span drawn without the underline (the text keeps its colour).
 */
abstract class NoLineClickSpan : ClickableSpan() {

    override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = false
    }
}
