/*
 * Records a short video from the device camera and hands its file path back to the calling
 * activity. When the surface is created, the surface callback opens the camera and starts a
 * preview configured by getCameraParams and getCloselyPreSize. The first tap in onTakeVideo gives
 * the preview camera to a MediaRecorder writing an MP4 under Config.VIDEO and arms a ten-second
 * handler message. A second tap, or that message, runs endRecording, which releases the recorder
 * and camera and reveals the submit area. onConfirm returns the path with RESULT_OK, while back
 * and close ask for confirmation first.
 */
package com.norvetia.muma.view.activity.general

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.hardware.Camera
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import android.view.SurfaceHolder
import android.view.View
import com.telradex.base.reduce.State
import com.norvetia.muma.R
import com.norvetia.muma.base.BaseActivity
import com.norvetia.muma.data.config.Config
import com.norvetia.muma.extension.toast
import com.norvetia.muma.module.imp.FileImp
import com.norvetia.muma.module.imp.LogImp
import com.norvetia.muma.view.widget.dialog.LoadDialog
import com.norvetia.muma.view.widget.dialog.MumaTextDialog
import com.norvetia.muma.view.widget.dialog.base.Dialog
import kotlinx.android.synthetic.main.activity_take_video.*
import java.io.File
import java.util.Date
import kotlin.math.max

class TakeVideoActivity : BaseActivity() {
    /**
     * Set on the first tap and never cleared, so every later tap goes to endRecording;
     * endRecording also makes the shutter unclickable.
     */
    private var isRecording: Boolean = false
    private var mRecorder: MediaRecorder? = null
    private var loadingDialog: LoadDialog? = null
    /**
     * Stays empty until recording is set up; onConfirm treats empty as no video. It is assigned
     * before prepare, so a failed prepare still leaves a path set.
     */
    var path = ""
    /**
     * Only decides whether continuous-video focus is requested; opening the camera does not read
     * it.
     */
    var backCamera = true
    private var camera: Camera? = null

    /**
     * Returns null when no camera is open. Otherwise it rotates the display 90 degrees in portrait
     * and 0 in landscape and picks a preview size, but only the caller applies the returned
     * parameters.
     */
    private fun getCameraParams(): Camera.Parameters? {
        if (camera == null)
            return null
        val params = camera!!.parameters

        if (resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            params["orientation"] = "portrait"
            camera!!.setDisplayOrientation(90)
        } else {
            params["orientation"] = "landscape"
            camera!!.setDisplayOrientation(0)
        }
        val previewSizeList = params.supportedPreviewSizes
        getCloselyPreSize(previewSizeList)?.let {
            params.setPreviewSize(it.width, it.height);
            // The picture size is changed only when the exact preview size is also a supported
            // picture size.
            if (params.supportedPictureSizes.any { size -> size.width == it.width && size.height == it.height })
                params.setPictureSize(it.width, it.height);
        }
        if (backCamera)
            params.focusMode=Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
        return params
    }
    companion object {
        /**
         * The caller gets the path in onActivityResult under this requestCode.
         */
        fun start (ctx: Activity,requestCode:Int) {
            ctx.startActivityForResult(Intent(ctx, TakeVideoActivity::class.java), requestCode)
        }
    }

    // Prefers an exact match for the rotated screen size, otherwise the size with the closest aspect ratio
    private fun getCloselyPreSize(preSizeList: List<Camera.Size>): Camera.Size? {
        val displayWidth = resources.displayMetrics.widthPixels
        val displayHeight = resources.displayMetrics.heightPixels

        // Width and height are swapped because camera sizes are reported in landscape order: a
        // 1080x1920 portrait screen requests 1920x1080.
        val reqPreWidth: Int = displayHeight
        val reqPreHeight: Int = displayWidth

        val sizeList = preSizeList.filter{it.width == reqPreWidth && it.height == reqPreHeight}
        if (sizeList.isNotEmpty()) {
            return sizeList[0];
        }


        // Fallback: sizes whose longer side exceeds 2000 are skipped, and the smallest ratio
        // difference wins, the earliest on ties since the comparison is strict. For 1920x1080
        // (ratio 1.778), 1280x720 scores 0 and 640x480 scores 0.444. Returns null for an empty
        // list or when every size is too large.
        var retSize: Camera.Size? = null
        var minReqAreaSizeDifference: Float = Float.MAX_VALUE
        val maxSize: Int = 2000
        val reqRatio: Float = reqPreWidth.toFloat() / reqPreHeight.toFloat()
        for (size in preSizeList) {
            val (curWidth, curHeight) = size.width to size.height
            if (max(curWidth, curHeight) > maxSize) {
                continue
            } else {
                var curRatio = curWidth.toFloat() / curHeight.toFloat()
                val diff = Math.abs(reqRatio - curRatio)
                if (diff < minReqAreaSizeDifference) {
                    minReqAreaSizeDifference = diff
                    retSize = size
                }
            }
        }
        return retSize
    }

    private fun startPreview() {
        try {
            camera = Camera.open();
            if (camera != null) {
                val param = getCameraParams()
                // The preview display is attached before the parameters; a parameter failure is
                // only logged and the preview still starts.
                camera?.setPreviewDisplay(surfaceView.holder)
                if (param!= null)
                    try {
                        camera?.parameters = param
                    }catch (e: Exception) {
                        LogImp.logException(e)
                    }
                camera?.startPreview()
            }
        } catch (e: Exception) {
            // Any failure releases the camera so it is not left held.
            camera?.release()
            camera = null
            e.printStackTrace()
        }
    }

    /**
     * Does nothing once camera is null, so it can run after surfaceDestroyed or endRecording
     * already released the camera.
     */
    private fun stopPreview() {
        camera?.stopPreview()
        camera?.release()
        camera = null
    }

    override fun onStateChange(state: State) {

    }


    override fun onDestroy() {
        super.onDestroy()
        stopPreview()
        // Drops a pending timeout so endRecording cannot run after destruction.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onBackPressed() {
        goFinish()
    }
    private fun goFinish () {
        // Only the right button stops the preview and finishes; otherwise the activity stays open.
        MumaTextDialog.init(this).setDialogCenterText("确认退出视频拍摄?").setRightButton("确认") { _, dialog ->
            dialog.dismiss();
            stopPreview()
            finish()
        }.show()
    }

    fun onClose(view: View) {
        goFinish()
    }

    fun onConfirm(view: View) {
        if (path.length > 0) {
            try {
                // The file is added to the album before returning; if this throws, the error is
                // logged and no result is set.
                FileImp.refreshLocalAlbum(this, File(path))
                val intent = Intent()
                intent.putExtra("videoUrl", path)
                setResult(Activity.RESULT_OK, intent)
                finish()
            } catch (e: Exception) {
                LogImp.logException(e)
            }
        } else {
            toast("无法获取拍摄的视频")
        }
    }

    // Ends the recording once the maximum duration has elapsed
    private val handler = Handler(Looper.getMainLooper(), Handler.Callback {
        // The message content is ignored; returning false lets the default handleMessage run as
        // well.
        if (isRecording)
            endRecording()
        false
    })

    override fun getLayoutId(): Int {
        return R.layout.activity_take_video
    }

    override fun initViews() {
        loadingDialog = LoadDialog(this).create("正在处理...")
        surfaceView.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {

            }

            // Cancels the timeout and releases the recorder and camera without stopping them
            // first.
            override fun surfaceDestroyed(holder: SurfaceHolder) {
                handler.removeCallbacksAndMessages(null)
                if (mRecorder != null) {
                    mRecorder!!.release()
                    mRecorder = null
                }
                if (camera != null) {
                    camera!!.release()
                    camera = null
                }
            }

            override fun surfaceCreated(holder: SurfaceHolder) {
                startPreview()
            }

        })
        // Needed on old API levels, ignored on newer ones.
        surfaceView.holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)
        // Hidden until endRecording shows it.
        rl_take_video_submit.visibility= View.INVISIBLE
    }

    private fun endRecording () {
        // Cancels the timeout so a manual stop is not followed by a second call.
        handler.removeCallbacksAndMessages(null)
        try {
            // If any call here throws, the rest of the block is skipped, but the UI below still
            // switches to the submit state.
            mRecorder!!.stop()
            mRecorder!!.reset()
            mRecorder!!.release()
            mRecorder = null

            if (camera != null) {
                camera!!.release()
                camera = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        iv_take_video.isClickable = false
        rl_take_video_submit.visibility = View.VISIBLE
    }

    fun onTakeVideo(view: View) {
        if (!isRecording) {
            isRecording = true
            if (mRecorder == null)
                mRecorder = MediaRecorder()
            // The preview's camera is recorded with; a second open would fail while it is held.
            if (camera == null) camera = Camera.open(0)
            if (camera != null) {
                // The camera must be unlocked before MediaRecorder can take it through setCamera.
                camera!!.setDisplayOrientation(90)
                camera!!.unlock()
                mRecorder!!.setCamera(camera)
            }
            try {
                // MediaRecorder needs this order: sources, then output format, then encoders and
                // sizes, then output file, prepare and start.
                mRecorder!!.setAudioSource(MediaRecorder.AudioSource.CAMCORDER)
                mRecorder!!.setVideoSource(MediaRecorder.VideoSource.CAMERA)
                mRecorder!!.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                mRecorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
                mRecorder!!.setVideoEncoder(MediaRecorder.VideoEncoder.MPEG_4_SP)
                mRecorder!!.setVideoSize(640, 480)
                mRecorder!!.setVideoFrameRate(30)
                // 3 * 1024 * 1024 is 3,145,728 bits per second for a 640x480, 30 fps stream; the
                // orientation hint marks playback as rotated 90 degrees.
                mRecorder!!.setVideoEncodingBitRate(3 * 1024 * 1024)
                mRecorder!!.setOrientationHint(90)
                mRecorder!!.setMaxDuration(10 * 1000)
                mRecorder!!.setPreviewDisplay(surfaceView.holder.surface)
                // The name is the current epoch milliseconds, e.g. 1700000000000.mp4.
                path = Config.VIDEO + File.separator + Date().time + ".mp4"
                mRecorder!!.setOutputFile(path)
                mRecorder!!.prepare()
                mRecorder!!.start()
                // Both this delayed message and setMaxDuration use ten seconds, and only this
                // message runs endRecording and shows the submit area.
                handler.sendEmptyMessageDelayed(0, 10 * 1000)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            endRecording()
        }
    }

}
