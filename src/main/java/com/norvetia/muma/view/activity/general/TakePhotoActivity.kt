/*
 * A full-screen photo capture screen built on the legacy android.hardware.Camera API, which
 * returns the saved image path to the activity that started it. The surface callbacks open the
 * camera when the preview surface exists and release it when the surface goes away.
 * getCameraParams chooses the orientation, preview size and focus mode for whichever camera is
 * open. onTakePhoto decodes, scales, rotates and saves the shot on a pool thread and stores the
 * result in path, which onConfirm later returns. The nullable camera field is shared by every
 * handler, and backCamera and cameraPosition record which lens is in use.
 */
package com.norvetia.muma.view.activity.general

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.hardware.Camera
import android.view.SurfaceHolder
import android.view.View
import com.telradex.base.reduce.State
import com.norvetia.muma.R
import com.norvetia.muma.base.BaseActivity
import com.norvetia.muma.data.config.Config
import com.norvetia.muma.extension.gone
import com.norvetia.muma.extension.md5
import com.norvetia.muma.extension.rotateBitmap
import com.norvetia.muma.extension.toast
import com.norvetia.muma.module.imp.FileImp
import com.norvetia.muma.module.imp.LogImp
import com.norvetia.muma.module.tools.ThreadPoolManager
import com.norvetia.muma.view.widget.dialog.LoadDialog
import com.norvetia.muma.view.widget.dialog.MumaTextDialog
import kotlinx.android.synthetic.main.activity_take_photo.*
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID

class TakePhotoActivity: BaseActivity() {

    companion object {
        /**
         * Callers get the result in onActivityResult: RESULT_OK with the file path under the
         * "imageUrl" extra, set by onConfirm.
         */
        fun start(ctx: Activity, requestCode: Int) {
            val intent = Intent(ctx, TakePhotoActivity::class.java)
            ctx.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Holds the single open camera, or null when none is open; startPreview and resetCamera set
     * it, and stopPreview clears it.
     */
    private var camera: Camera? = null
    /**
     * The absolute path of the last saved photo, written on the worker thread; while it is empty,
     * onConfirm shows a toast instead of returning a result.
     */
    var path = ""
    /**
     * 1 means the back camera is selected and 0 the front; onSwitchCamera reads it to decide which
     * facing to look for.
     */
    var cameraPosition = 1
    /**
     * Decides the focus mode, whether the torch is allowed and the sign of the capture rotation.
     */
    var backCamera = true
    var light_on = false
    private lateinit var loadingDialog: LoadDialog

    /**
     * setPreviewDisplay needs a live holder, so opening the camera waits for surfaceCreated, and
     * surfaceDestroyed releases it again.
     */
    override fun initViews() {
        loadingDialog = LoadDialog(this).create("正在处理...")
        surfaceView.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                startPreview()
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                stopPreview()
            }

        })
        surfaceView.holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)
        // INVISIBLE rather than GONE keeps the layout space; onTakePhoto shows the row after a
        // photo has been saved.
        rl_take_photo_submit.visibility = View.INVISIBLE
    }

    private fun startPreview() {
        // Camera.open() with no argument opens the first back-facing camera, so the facing flags
        // are reset to back; any failure releases it and leaves camera null, which turns the
        // buttons into no-ops.
        try {
            camera = Camera.open()
            backCamera = true
            cameraPosition = 1
            camera?.let { camera ->
                val parameters: Camera.Parameters? = getCameraParams()
                camera.setPreviewDisplay(surfaceView.holder)
                parameters?.let {
                    try {
                        // This has its own catch so that the preview still starts with the
                        // camera's defaults if the device rejects the parameters.
                        camera.parameters = parameters
                    } catch (e: Exception) {
                        LogImp.logException(e)
                    }
                }
                camera.startPreview()
            }
        } catch (e: Exception) {
            camera?.release()
            camera = null
            e.printStackTrace()
        }
    }

    private fun stopPreview() {
        camera?.stopPreview()
        camera?.release()
        camera = null
    }

    /**
     * Returns null when no camera is open; callers must assign camera before calling, because the
     * parameters are read from that field.
     */
    private fun getCameraParams(): Camera.Parameters? {
        camera?.let { camera ->
            val parameters = camera.parameters
            if (resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) {
                parameters.set("orientation", "portrait")
                camera.setDisplayOrientation(90)
            } else {
                parameters.set("orientation", "landscape")
                camera.setDisplayOrientation(0)
            }

            // The chosen preview size is also used as the picture size when the camera lists it.
            val previewSizes = parameters.supportedPreviewSizes
            val previewSize = getCloselyPreSize(previewSizes)
            previewSize?.let {
                parameters.setPreviewSize(previewSize.width, previewSize.height)
                // The picture size follows the chosen preview size when the camera supports it,
                // so the saved frame has the preview's aspect ratio.
                if (parameters.supportedPictureSizes.any { it.width == previewSize.width && it.height == previewSize.height }) {
                    parameters.setPictureSize(previewSize.width, previewSize.height)
                }
            }

            // The front camera keeps its default focus mode.
            if (backCamera) {
                parameters.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
            }
            return parameters
        }
        return null
    }

    /**
     * Camera sizes are landscape (width greater than height), so on a portrait 1080x1920 screen
     * the request becomes 1920x1080, a ratio of about 1.778. An exact 1920x1080 entry is returned
     * at once. Otherwise the closest ratio wins among sizes whose longer side is at most 2000. The
     * method returns null if the list is empty or every size is larger than that.
     */
    private fun getCloselyPreSize(preSizeList: List<Camera.Size>): Camera.Size? {

        val screenWidth = resources.displayMetrics.widthPixels
        val screenHeight = resources.displayMetrics.heightPixels

        var reqTmpWidth: Int
        var reqTmpHeight: Int
        // 屏幕宽高值调换后作为请求的宽高
        reqTmpWidth = screenHeight
        reqTmpHeight = screenWidth

        // 根据设定的宽度和高度获取一个宽高比
        val requestRatio = reqTmpWidth.toFloat() / reqTmpHeight

        //优先选择与屏幕尺寸完全一致的尺寸
        preSizeList.filterTo(mutableListOf<Camera.Size>()) {it.width == screenHeight && it.height == screenWidth}
                .forEach { return it }


        //存储中间属性对象变量
        var retSize: Camera.Size? = null
        //当前最小的宽高比差距，初始为最大值
        var rawDiffRatio = Float.MAX_VALUE
        var maxPhotoSize = 2000
        for (size in preSizeList) {
            //跳过宽或高超过上限的尺寸
            if (maxPhotoSize < Math.max(size.width.toFloat(), size.height.toFloat())) {
                continue
            }

            //获得比率宽高比
            val currRatio = size.width.toFloat() / size.height

            //与请求宽高比的差距
            var diffRatio = Math.abs(requestRatio - currRatio)
            // The strict comparison keeps the earlier entry on ties; for example, 1280x720 and
            // 1920x1080 have the same ratio, and whichever is listed first is kept.
            if (diffRatio < rawDiffRatio) {
                rawDiffRatio = diffRatio
                retSize = size
            }
        }
        return retSize
    }

    /**
     * Scans the cameras for the opposite facing and reopens at the first match through
     * resetCamera. If no camera has that facing, nothing changes.
     */
    fun onSwitchCamera(view: View) {
        if (camera === null) {
            return
        }
        // One CameraInfo object is filled again for each index.
        val cameraInfo = Camera.CameraInfo()
        for (index in 0 until Camera.getNumberOfCameras()) {
            Camera.getCameraInfo(index, cameraInfo)
            if (cameraPosition == 1) {
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    backCamera = false
                    try {
                        resetCamera(index)
                        cameraPosition = 0
                        break
                    } catch (e: IOException) {
                        e.printStackTrace()
                        break
                    }

                }
            } else {
                backCamera = true
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    try {
                        resetCamera(index)
                        cameraPosition = 1
                        break
                    } catch (e: IOException) {
                        e.printStackTrace()
                        break
                    }

                }
            }
        }
    }

    /**
     * The old camera is released before the new index is opened. backCamera must already be
     * updated, because getCameraParams reads it to decide the focus mode.
     */
    private fun resetCamera(index: Int) {
        camera?.stopPreview()
        camera?.release()
        camera = null
        camera = Camera.open(index)
        val parameters: Camera.Parameters? = getCameraParams()
        parameters?.let {
            try {
                camera?.parameters = parameters
            } catch (e: Exception) {
                LogImp.logException(e)
            }
        }
        camera?.let {
            it.setPreviewDisplay(surfaceView.holder)
        }
        camera?.startPreview()
    }

    /**
     * Creates the folders through FileImp when Config.ROOT is missing, then writes the bytes to a
     * random name: the md5 of a UUID plus a .png extension. The stream is closed in finally.
     * Returns the absolute path, or null on an IOException.
     */
    fun saveFile(bytes: ByteArray): String? {
        try {
            val dir = File(Config.ROOT)
            if (!dir.exists()) {
                FileImp.initFolders()
            }

            val tmpPath: String = Config.ROOT + "/" + md5(UUID.randomUUID().toString()) + ".png"


            val outStream: FileOutputStream = FileOutputStream(File(tmpPath))
            try {
                outStream.write(bytes)
                outStream.flush()
            } finally {
                outStream.close()
            }

            return File(tmpPath).absolutePath
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Does nothing without a camera; the shutter view is made unclickable so a second takePicture
     * cannot start while one is pending.
     */
    fun onTakePhoto(view: View) {
        val cam = camera ?: return
        iv_take_photo.isClickable = false
        // Only the third callback is given, so bs holds the compressed JPEG frame.
        cam.takePicture(null, null, object : Camera.PictureCallback {
            override fun onPictureTaken(bs: ByteArray, camera: Camera) {
                try {
                    loadingDialog.show()
                    // Stopping the preview freezes the screen on the captured frame while the
                    // dialog is shown.
                    this@TakePhotoActivity.camera!!.stopPreview()
                    ThreadPoolManager.execute(object : Runnable {
                        override fun run() {
                            // Decoding and scaling run on the pool thread to keep the main thread
                            // free.
                            val bitmap = BitmapFactory.decodeByteArray(bs, 0, bs.size)
                            var bitmap2: Bitmap? = null
                            // Landscape frames are capped at 1080 wide and portrait frames at 720
                            // high, keeping the aspect ratio with integer division. For example,
                            // 4000x3000 becomes 1080x810 (3000*1080/4000), then a 90 degree turn
                            // gives 810x1080. The turn is +90 for the back camera and -90 for the
                            // front.
                            if(bitmap.width > bitmap.height) {
                                if(bitmap.width > 1080) {
                                    bitmap2 = Bitmap.createScaledBitmap(bitmap, 1080, bitmap.height * 1080/bitmap.width, true)
                                    bitmap2 = rotateBitmap(bitmap2, if(backCamera) 90 else -90)
                                } else {
                                    bitmap2 = rotateBitmap(bitmap, if(backCamera) 90 else -90)
                                }
                            } else {
                                if(bitmap.height > 720) {
                                    bitmap2 = Bitmap.createScaledBitmap(bitmap, bitmap.width * 720/bitmap.height, 720, true)
                                    bitmap2 = rotateBitmap(bitmap2, if(backCamera) 90 else -90)
                                } else {
                                    bitmap2 = rotateBitmap(bitmap, if(backCamera) 90 else -90)
                                }
                            }
                            val baos = ByteArrayOutputStream()
                            // PNG is lossless, so the quality value of 100 has no effect.
                            bitmap2.compress(Bitmap.CompressFormat.PNG, 100, baos)
                            path = saveFile(baos.toByteArray()) ?: ""
                            // Views may only be touched on the main thread; the inner Runnable is
                            // run directly inside the posted lambda.
                            runOnUiThread {
                                object : Runnable {
                                    override fun run() {
                                        loadingDialog.dismiss()
                                        rl_top_control.gone()
                                        rl_take_photo_submit.visibility = View.VISIBLE
                                    }
                                }.run()
                            }
                        }
                    })
                } catch (e: Exception) {
                    LogImp.logException(e)
                }
            }
        })
    }

    fun onClose(view: View) {
        goFinish()
    }

    /**
     * Only the confirm button releases the camera and finishes; closing the dialog any other way
     * leaves the capture screen as it is.
     */
    private fun goFinish() {
        MumaTextDialog
                .init(this)
                .setDialogCenterText("确认退出拍照?")
                .setRightButton("确认") { _, dialog ->
                    dialog.dismiss()
                    stopPreview()
                    finish()
                }
                .show()
    }

    fun onConfirm(view: View) {
        // The file is passed to FileImp.refreshLocalAlbum before its path is returned to the
        // caller.
        if (path.length > 0) {
            try {
                FileImp.refreshLocalAlbum(this, File(path))
                val intent: Intent = Intent()
                intent.putExtra("imageUrl", path)
                setResult(Activity.RESULT_OK, intent)
                finish()
            } catch (e: Exception) {
                LogImp.logException(e)
            }

        } else {
            toast("无法获取拍摄的图片")
        }
    }

    fun onLight(view: View) {
        // Torch mode is toggled with a read-modify-write of the current parameters; the front
        // camera only gets an explanatory dialog.
        if(backCamera) {
            light_on = !light_on
            val parameters = camera?.parameters
            parameters?.flashMode = if(light_on) Camera.Parameters.FLASH_MODE_TORCH else Camera.Parameters.FLASH_MODE_OFF
            camera?.parameters = parameters
        } else {
            MumaTextDialog
                    .init(this)
                    .setDialogCenterText("仅后置摄像头可以开启闪光灯")
                    .setCancelButtonVisibility(false)
                    .setRightButton("确定") { _, dialog ->
                        dialog.dismiss()
                    }
                    .show()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_take_photo
    }

    override fun onStateChange(state: State) {

    }

    /**
     * Back goes through the same confirmation as the close button.
     */
    override fun onBackPressed() {
        goFinish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // stopPreview checks camera for null and clears it after release, so calling it again
        // after surfaceDestroyed or goFinish does nothing.
        stopPreview()
    }
}
