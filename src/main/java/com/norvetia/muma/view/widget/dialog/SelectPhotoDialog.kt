/*
 * Shows a bottom-anchored dialog with take-photo, pick-photo and cancel actions. create does all
 * the work in one call: it builds the dialog from a layout, sizes and positions it, wires the
 * three buttons and shows it, so the held dialog exists only after create runs. Both photo buttons
 * ask the top activity on the task stack for camera and storage permissions. Once those are
 * granted, the button starts the matching activity from ctx, runs the caller's callback and
 * dismisses the dialog.
 */
package com.norvetia.muma.view.widget.dialog

import android.Manifest
import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.widget.TextView
import com.norvetia.muma.R
import com.norvetia.muma.base.ActivityTaskStack
import com.norvetia.muma.base.BaseActivity
import com.norvetia.muma.extension.dp2px
import com.norvetia.muma.view.activity.general.ImagePickerActivity
import com.norvetia.muma.view.activity.general.TakePhotoActivity
import com.norvetia.muma.view.widget.dialog.base.Dialog
import com.norvetia.uilibrary.DisplayManager

class SelectPhotoDialog(val ctx: Context) {
    companion object {
        fun init(ctx: Context):SelectPhotoDialog{
            return SelectPhotoDialog(ctx)
        }
    }
    private lateinit var mDialog: Dialog
    /**
     * ctx must be an Activity, since both grant handlers cast it. Each call builds and shows a new
     * dialog and replaces the held one.
     */
    fun create(clickTakePhoto: () -> Unit, clickPickerPhoto: () -> Unit){
        // Width leaves an 8dp margin on each side, e.g. a 1080px screen at density 3 gives 1080 -
        // 24*2 = 1032px. Height is 232dp only when density is exactly 2, otherwise 172dp.
        mDialog = Dialog.Builder(ctx)
                .setContentView(R.layout.dialog_select_photo_dialog)
                .setWindowSize(
                        DisplayManager.getScreenWidth() - dp2px(ctx, 8) * 2,
                        if (DisplayManager.getDensity() == 2f) dp2px(ctx, 232) else dp2px(ctx, 172)
                )
                .addAnimation(R.style.DialogAnimBottom)
                .create()
        mDialog.window.setGravity(Gravity.CENTER_HORIZONTAL)
        mDialog.window.setGravity(Gravity.BOTTOM)
        // With bottom gravity, this y offset lifts the dialog 8dp above the screen's lower edge.
        mDialog.window.attributes.y = dp2px(ctx, 8)
        mDialog.getView<TextView>(R.id.tv_take_photo).setOnClickListener {
            // If the task stack has no top activity, the safe call skips the request and the tap
            // does nothing.
            ActivityTaskStack.getTop()?.requestRuntimePermissions(arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            ),object : BaseActivity.GrantedResult() {
                override fun onGranted(context: Context) {
                    // The launch is tagged with request code 3001, while the picker below uses
                    // 2001.
                    TakePhotoActivity.start(ctx as Activity, 3001)
                    clickTakePhoto()
                    mDialog.dismiss()
                }
            }
            )

        }
        mDialog.getView<TextView>(R.id.tv_picker_photo).setOnClickListener {
            ActivityTaskStack.getTop()?.requestRuntimePermissions(arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            ),object : BaseActivity.GrantedResult() {
                override fun onGranted(context: Context) {
                    ImagePickerActivity.start(ctx as Activity, 2001, 1)
                    clickPickerPhoto()
                    mDialog.dismiss()
                }
            })
        }
        mDialog.getView<TextView>(R.id.tv_cancel).setOnClickListener {
            mDialog.dismiss()
        }
        mDialog.show()
    }
}
