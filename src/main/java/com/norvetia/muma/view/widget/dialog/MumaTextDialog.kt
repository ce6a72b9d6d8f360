/*
 * Wraps a Dialog built from dialog_muma_text in a chainable API. Constructing it, directly or
 * through init, builds the dialog at once and looks up the title and content views. The setters
 * then change the title, cancelability and right button, and show() displays the dialog. The
 * instance is itself the click listener for the right button and passes each click to the stored
 * lambda together with the dialog.
 */
package com.norvetia.muma.view.widget.dialog

import android.content.Context
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.norvetia.muma.R
import com.norvetia.muma.base.ActivityTaskStack
import com.norvetia.muma.view.widget.dialog.base.Dialog
import com.norvetia.uilibrary.RoundCornerButton

class MumaTextDialog(val context: Context) : View.OnClickListener {

    companion object {

        fun init(context: Context): MumaTextDialog {
            return MumaTextDialog(context)
        }
    }

    /**
     * Kotlin runs init blocks and property initializers in declaration order, so this runs before
     * the no-op default below is assigned; initDialog must not set mOnRightClickListener or that
     * default would overwrite it.
     */
    init {
        initDialog()
    }

    private lateinit var mDialog: Dialog

    private lateinit var mTvTitle: TextView
    private lateinit var mTvContent: TextView
    private var mOnRightClickListener: (View, Dialog) -> Unit = { _, _ -> }


    private fun initDialog() {
        mDialog = Dialog.Builder(context)
            .setContentView(R.layout.dialog_muma_text)
            .setOnClickListener(R.id.btn_custom, this)
            .setWindowSize(windowWidth = 0.90f, windowHeight = 1.0f)
            .addAnimation(R.style.DialogAnimBottom)
            .create()
        mTvTitle = mDialog.getView(R.id.title_text)
        mTvContent = mDialog.getView(R.id.content_text)
    }

    fun setDialogCenterText(text: CharSequence): MumaTextDialog {
        mTvTitle.text = text
        return this
    }

    fun setDialogCancelable(isCancelable: Boolean): MumaTextDialog {
        mDialog.setCancelable(isCancelable)
        return this
    }

    /**
     * Hiding the cancel button also turns cancelability off, but showing it again leaves
     * cancelability as it was.
     */
    fun setCancelButtonVisibility(visibility: Boolean): MumaTextDialog {
        mDialog.getView<ImageButton>(R.id.btn_cancel).visibility = if (visibility) View.VISIBLE else View.GONE
        if (!visibility) {
            setDialogCancelable(false)
        }
        return this
    }

    fun setRightButton(text: CharSequence = "删除", listener: (View, Dialog) -> Unit): MumaTextDialog {
        mDialog.getView<RoundCornerButton>(R.id.btn_custom).text = text
        mOnRightClickListener = listener
        return this
    }


    /**
     * When ActivityTaskStack.getTop() returns null this silently does nothing: no dialog and no
     * error.
     */
    fun show() {
        if (ActivityTaskStack.getTop() != null) {
            mDialog.show()
        }
    }

    /**
     * Only btn_custom is registered with this listener. Nothing here dismisses the dialog, so the
     * callback receives it and must dismiss it itself if needed.
     */
    override fun onClick(v: View) {
        mOnRightClickListener.invoke(v, mDialog)
    }
}
