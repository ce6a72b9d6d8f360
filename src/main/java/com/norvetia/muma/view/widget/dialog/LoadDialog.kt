/*
 * Shows a loading dialog with a tip text over an undimmed background and an endlessly spinning
 * image. The rotation animation starts and stops with the dialog's visibility. create must run
 * before show or dismiss, because both use the lateinit dialog and animator that create sets.
 */
package com.norvetia.muma.view.widget.dialog

import android.animation.ObjectAnimator
import android.content.Context
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import com.norvetia.muma.R
import com.norvetia.muma.view.widget.dialog.base.Dialog

class LoadDialog {

    companion object {
        fun init(ctx: Context): LoadDialog {
            return LoadDialog(ctx)
        }
    }

    private val ctx: Context
    private lateinit var mAnimLoading: ObjectAnimator
    private lateinit var mDialog: Dialog

    constructor(ctx: Context){
        this.ctx = ctx

    }

    /**
     * Starts the spin immediately at one full 0 to 360 degree turn per 1000 ms, repeated without
     * end; it returns this so show can be chained.
     */
    fun create (tip: String): LoadDialog {
        mDialog = Dialog.Builder(ctx)
            .setCanceledOnTouchOutside(false)
            .setContentView(R.layout.dialog_loading)
            .create()

        // dimAmount 0 leaves the content behind the dialog undimmed; the attributes are written
        // back so the window applies them.
        var attributes = mDialog.window.attributes
        attributes.dimAmount = 0.0f
        mDialog.window.attributes = attributes

        mDialog.findViewById<TextView>(R.id.tv_tip).text = tip

        mAnimLoading = ObjectAnimator.ofFloat(mDialog.findViewById<ImageView>(R.id.iv_loading), "rotation", 0f, 360f)

        mAnimLoading!!.duration = 1000
        mAnimLoading!!.interpolator = LinearInterpolator()
        mAnimLoading!!.repeatCount = Animation.INFINITE
        mAnimLoading!!.start()

        return this
    }

    fun dismiss(){

        mAnimLoading.cancel()
        mDialog!!.dismiss()

    }

    fun show(){

        // Once dismiss has cancelled the animator it no longer counts as started, so showing again
        // restarts the spin.
        if (!mAnimLoading.isStarted) mAnimLoading.start()
        mDialog!!.show()

    }
}
