/*
 * A TextView that, on startCountDown, disables itself and shows the remaining seconds once a
 * second for 60 seconds, then restores its earlier text and enables itself again.
 */
package com.norvetia.muma.view.widget

import android.content.Context
import android.os.CountDownTimer
import android.support.annotation.DrawableRes
import android.util.AttributeSet
import android.widget.TextView

/**
 * 获取验证码按钮：点击发送后倒计时 60 秒，期间不可再点
 */
class CountDownTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : TextView(context, attrs) {

    private var normalText: CharSequence = ""
    private var timer: CountDownTimer? = null

    fun refreshBg(@DrawableRes resId: Int) {
        setBackgroundResource(resId)
    }

    fun startCountDown() {
        normalText = text
        isEnabled = false
        timer?.cancel()
        // Any running timer is cancelled first, so two countdowns never write the text; for
        // example, 42300 ms left shows (42秒).
        timer = object : CountDownTimer(60 * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                text = "(" + millisUntilFinished / 1000 + "秒)"
            }

            override fun onFinish() {
                text = normalText
                isEnabled = true
            }
        }.start()
    }

    /**
     * Cancelling on detach stops the timer from updating a view that has left the window.
     */
    override fun onDetachedFromWindow() {
        timer?.cancel()
        super.onDetachedFromWindow()
    }
}
