/*
 * Shows a bottom sheet that offers saving a photo, a row of share targets and an optional delete
 * action, each reported through its own callback. create chooses the window height from the screen
 * density and from whether the delete row is shown. It then applies the dim and visibility options
 * and attaches one listener per action. Each listener calls its callback before dismissing. Share
 * targets are identified only by their child position in the container.
 */
package com.norvetia.muma.view.widget.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.norvetia.muma.R
import com.norvetia.muma.data.config.Config
import com.norvetia.muma.extension.gone
import com.norvetia.muma.extension.shouldVisible
import com.norvetia.muma.module.imp.FileImp
import com.norvetia.muma.view.widget.dialog.base.Dialog
import com.norvetia.uilibrary.DisplayManager
import java.io.File

class ShareDialog(private val ctx: Context) {//分享和删除事件 弹窗

    /**
     * Rebuilt on each create call.
     */
    private lateinit var mDialog: Dialog

    companion object {
        fun init(ctx: Context): ShareDialog = ShareDialog(ctx)
    }

    /*
    * hadDelete modal for user story case ,deciding the dialog item if showing delete functional or not
    * hasShadow 是否需要 底层 半透明
    * */
    fun create(clickSavePhoto: (() -> Unit),/*保存图片*/
               clickShareType: ((index: Int) -> Unit),/*分享平台*/
               clickDeleteOperate: (() -> Unit),/*删除*/
               onDismissListener: DialogInterface.OnDismissListener,
               hadDelete: Boolean = false,
               hasShadow: Boolean = false
    ) {
        // The width spans the full screen. The height comes from dimension resources: a density
        // above 2f uses dp_370 with the delete row or dp_257 without it, and any lower density
        // uses dp_335 or dp_207. For example, density 3f with hadDelete false gives dp_257.
        // getDimension returns pixels as a float, which toInt truncates.
        mDialog = Dialog.Builder(ctx).setContentView(R.layout.dialog_share)
                .setWindowSize(
                        DisplayManager.getScreenWidth(), ctx.resources.getDimension(
                        when {
                            DisplayManager.getDensity() > 2f -> {
                                if (hadDelete) R.dimen.dp_370 else R.dimen.dp_257
                            }
                            else -> {
                                if (hadDelete) R.dimen.dp_335 else R.dimen.dp_207
                            }
                        }
                ).toInt()
                )
                .addAnimation(R.style.DialogAnimBottom)
                .setOnDismissListener(onDismissListener)
                .create()

        mDialog?.let { dialog ->
            dialog.window?.setGravity(Gravity.CENTER_HORIZONTAL)
            dialog.window?.setGravity(Gravity.BOTTOM)

            // When hasShadow is true, the window keeps its default dim and the save-photo item is
            // hidden. When it is false, save-photo stays visible and dimAmount is set to 0, so the
            // background behind the sheet is not darkened.
            when (hasShadow) {
                true -> {
                    dialog.findViewById<TextView>(R.id.tv_save_photo).gone()
                }
                else -> {
                    val attributes = dialog.window?.attributes
                    attributes?.dimAmount = 0f//关闭半透明效果 背景全透明
                    // The edited attributes are assigned back to the window so the new dimAmount
                    // takes effect.
                    dialog.window?.attributes = attributes
                }
            }
            // The delete container is visible only when hadDelete is true, though its listener is
            // attached below in either case.
            dialog.findViewById<LinearLayout>(R.id.ll_delete_container).shouldVisible(hadDelete)
            dialog.findViewById<TextView>(R.id.tv_save_photo)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // FileImp.initFolders runs when nothing exists at Config.PHOTO, before
                            // the caller's save callback.
                            if (!File(Config.PHOTO).exists()) {
                                FileImp.initFolders()
                            }
                            clickSavePhoto.invoke()
                            dialog.dismiss()
                        }

                    })
            (0..(dialog.findViewById<LinearLayout>(R.id.ll_share_container).childCount - 1)).forEach { i ->
                dialog.findViewById<LinearLayout>(R.id.ll_share_container).getChildAt(i).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        clickShareType.invoke(i)
                        dialog.dismiss()
                    }
                })
            }
            dialog.findViewById<LinearLayout>(R.id.ll_delete_operate)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            clickDeleteOperate.invoke()
                            dialog.dismiss()
                        }

                    })
            // Shown only after every listener is attached.
            mDialog.show()
        }
    }

}
