/*
 * Shows a fixed-size, centred loading dialog with a tip text, no background dimming and an image
 * that spins endlessly. The animation starts in create, is cancelled in dismiss and restarts in
 * show. create must come first, because the dialog and animator are lateinit fields that only
 * create assigns.
 */
package com.norvetia.muma.view.widget.dialog

import android.animation.ObjectAnimator
import android.content.Context
import android.view.Gravity
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import com.norvetia.muma.R
import com.norvetia.muma.extension.dp2px
import com.norvetia.muma.view.widget.dialog.base.Dialog
import com.norvetia.uilibrary.DisplayManager

class LoadingDialog {

    companion object {

        fun init(ctx: Context): LoadingDialog {
            return LoadingDialog(ctx)
        }

    }

    private val ctx: Context
    private lateinit var mAnimLoading: ObjectAnimator
    private lateinit var mDialog: Dialog

    constructor(ctx: Context){
        this.ctx = ctx

    }

    /**
     * The window is 134 dp wide; its height is 178 dp when the display density is exactly 2 and
     * 134 dp otherwise, so at density 3 it is a 134 by 134 dp square.
     */
    fun create (tip: String): LoadingDialog {
        mDialog = Dialog.Builder(ctx)
            .setCanceledOnTouchOutside(false)
            .setContentView(R.layout.dialog_loading_dialog)
            .setWindowSize(ctx.dp2px(134), ctx.dp2px(if(DisplayManager.density == 2f) 178 else 134))
            .create()

        mDialog.window.setGravity(Gravity.CENTER)

        // Writing the attributes back with dimAmount 0 keeps the screen behind the dialog at full
        // brightness.
        var attributes = mDialog.window.attributes
        attributes.dimAmount = 0.0f
        mDialog.window.attributes = attributes

        mDialog.findViewById<TextView>(R.id.tv_tip).text = tip

        // Rotates the image once per 1000 ms with a linear interpolator, so the spin keeps a
        // constant speed and repeats without end.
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

        // dismiss cancels the animator, so this check restarts the spin when the same instance is
        // shown again.
        if (!mAnimLoading.isStarted) mAnimLoading.start()
        mDialog!!.show()

    }
}
