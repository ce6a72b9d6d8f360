/*
 * Lets the user crop a local image to a given aspect ratio and hands the result back to the
 * caller. start launches it for a result with the ratio and file path, parseIntent reads them
 * back, and initViews feeds them to the crop view. On confirm, cropping and saving run on the
 * thread pool, writing a webp file under Config.TEMP at quality 90; then, on the UI thread, the
 * file's Uri is returned under EXTRA_OUTPUT_URI with RESULT_OK. On any exception a toast is shown
 * and the screen closes without setting a result.
 */
package com.norvetia.muma.view.activity.general

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.telradex.base.reduce.State
import com.norvetia.muma.R
import com.norvetia.muma.base.BaseActivity
import com.norvetia.muma.data.config.Config
import com.norvetia.muma.extension.toast
import com.norvetia.muma.module.imp.FileImp
import com.norvetia.muma.module.tools.ThreadPoolManager
import com.norvetia.muma.view.widget.dialog.LoadDialog
import com.norvetia.uilibrary.toolbar.AppBarHelper
import com.norvetia.uilibrary.toolbar.Style
import com.oginotihiro.cropview.CropUtil
import kotlinx.android.synthetic.main.activity_image_crop.*
import java.io.File
import java.util.UUID

/**
 * 图片裁剪activity
 */
class ImageCropActivity : BaseActivity() {


    var loadingDialog: LoadDialog? = null

    /**
     * Runs at construction, before onCreate, so the temp folder exists before any save; folders
     * are created only when Config.TEMP is missing.
     */
    init {
        if (!File(Config.TEMP).exists()) {
            FileImp.initFolders()
        }
    }

    override fun onStateChange(state: State) {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_image_crop
    }

    /**
     * The aspect ratio defaults to 1:1 when the caller passes none.
     */
    var aspectX = 1
    var aspectY = 1
    var url = ""


    override fun parseIntent() {
        aspectX = intent.getIntExtra("aspectX", 1)
        aspectY = intent.getIntExtra("aspectY", 1)
        url = intent.getStringExtra("url")
    }

    override fun initViews() {
        AppBarHelper.with(this).setStatusBarStyle(Style.TRANSPARENT).apply()
        loadingDialog = LoadDialog(this).create("loading...")
        imageCrop.of(Uri.fromFile(File(url)))
            .withAspect(aspectX, aspectY)
            .initialize(this)
        tv_cancel.setOnClickListener {
            finish()
        }
        tv_conform.setOnClickListener {
            cropAndSaveImage()
        }
    }

    private fun cropAndSaveImage() {
        loadingDialog?.show()
        ThreadPoolManager.execute {
            try {
                val bitmap = imageCrop.output
                // A random UUID name keeps repeated crops from overwriting each other's files.
                val uri = Uri.fromFile(File(Config.TEMP + "/" + UUID.randomUUID()+".webp"))
                CropUtil.saveOutput(this, uri, bitmap, 90)
                // Frees the pixel data once it is written; the bitmap must not be touched after
                // this line.
                bitmap.recycle()
                // Setting the result and finishing must happen on the UI thread, so they are
                // posted rather than run on the pool thread.
                runOnUiThread {
                    val intent = Intent()
                    intent.putExtra(ImageCropActivity.EXTRA_OUTPUT_URI, uri)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            } catch (e: Exception) {
                runOnUiThread {
                    toast("图片裁剪失败")
                    finish()
                }
            } finally {
                // Posted after either branch's runnable, so the dialog is dismissed right after
                // the result or toast on the UI thread.
                runOnUiThread { loadingDialog?.dismiss() }
            }
        }
    }

    companion object {

        const val EXTRA_OUTPUT_URI = "EXTRA_OUTPUT_URI"

        fun start(ctx: Activity, requestCode: Int, aspectX: Int, aspectY: Int, url: String) {
            val intent = Intent(ctx, ImageCropActivity::class.java)
            intent.putExtra("aspectX", aspectX)
            intent.putExtra("aspectY", aspectY)
            intent.putExtra("url", url)
            ctx.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Closes the screen without a result, the same as the cancel button.
     */
    fun onClose(view: android.view.View) {
        finish()
    }


}
