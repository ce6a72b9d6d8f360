/*
 * Plays one video, whose URL arrives as an intent extra, with a custom progress bar and a
 * play/pause control. initViews releases other players, shows a loading dialog, sets up the source
 * through setupUrl and starts a background thread. That thread reads the duration once, then posts
 * a message to the main-thread handler about every 5 ms; the handler copies the player position
 * into hpb_video and dismisses the dialog once the position passes 0. flag pauses this polling and
 * controlFlag ends it; onDestroy clears both. Clicking the play area toggles pause, or calls
 * restartPlay when playback is within 100 ms of its end.
 */
package com.norvetia.muma.view.activity.general

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Message

import com.telradex.base.reduce.State
import com.norvetia.muma.R
import com.norvetia.muma.base.App
import com.norvetia.muma.base.BaseActivity
import com.norvetia.muma.extension.exception
import com.norvetia.muma.extension.timeFormat
import com.norvetia.muma.view.widget.dialog.LoadDialog
import com.norvetia.muma.view.widget.videomanager.GSYVideoManager2
import com.norvetia.uilibrary.toolbar.AppBarHelper
import com.norvetia.uilibrary.toolbar.Style
import kotlinx.android.synthetic.main.activity_video_player.*

class VideoPlayerActivity : BaseActivity() {

    var curValue = 0f
    var maxValue = 0f

    var url: String? = null

    // Gates the poll loop and is false while paused; it is @Volatile because the poll thread reads
    // it while the UI thread writes it.
    @Volatile var flag = true
    var isPlaying = false
    // Ends the poll loop when false; only onDestroy sets it so.
    @Volatile var controlFlag = true

    private lateinit var loadingDialog: LoadDialog

    var lastPosition: Int = 0

    internal var handler: Handler = object:Handler(){
        override fun handleMessage(msg: Message) {
            // This runs on the main thread and gives 0 when there is no player, so the loading
            // dialog stays up until the position moves past 0.
            val current = GSYVideoManager2.instance().mediaPlayer?.currentPosition?.toFloat() ?: 0f
            if(current > 0){
                loadingDialog.dismiss()
                curValue = current
                hpb_video.refreshValue(curValue)
            }
        }
    }

    // Polls the player for progress; started from initViews / restartPlay
    var thread = Thread {
        while(controlFlag){
            if(flag){
                // While the duration still reads 0, it is read again on each pass; a 90000 ms
                // duration shows as timeFormat(90).
                if(maxValue == 0f) {
                    maxValue = GSYVideoManager2.instance().mediaPlayer?.duration?.toFloat() ?: 0f
                    runOnUiThread({
                        hpb_video.maxValue = maxValue
                        val text = timeFormat((maxValue / 1000).toInt())
                        tv_video_duration.text = text
                    })
                }
                handler.sendMessage(handler.obtainMessage())
                Thread.sleep(5)
            }
        }
    }

    override fun initVariables() {
        parseIntent()
    }

    override fun initViews() {
        videoToolBar.addLeftIcon(1,R.drawable.icon_left_back_whrite,11,20){
            onBackPressed()
        }

        videoToolBar.addRightIcon(2,R.drawable.icon_video_resume,w =40, h = 40){
            restartPlay()
        }

        AppBarHelper.with(this).setStatusBarStyle(Style.TRANSLUCENCE).apply()


        GSYVideoManager2.releaseAllVideos()
        GSYVideoManager2.instance().setNeedMute(false)
        loadingDialog = LoadDialog(this).create("正在加载")
        loadingDialog.show()
        setupUrl()
        mvp.startPlayLogic()
        iv_video_play.setBackgroundResource(R.drawable.icon_video_playing)
        // The poll thread is started only when it is not already running.
        if(!thread.isAlive)
            thread.start()
        addClickListener()
    }

    private fun setupUrl(){
        if(url!!.toLowerCase().startsWith("http")){
            url = Uri.parse(url).toString()
            mvp.setUp(App.getProxy(this).getProxyUrl(url),true,"")
        }else{
            if(!url!!.startsWith("file://"))
                url = "file://"+url
            mvp.setUp(url,false,"")
        }
    }

    override fun onPause() {
        super.onPause()
        // Sound is muted while in the background; onResume turns it back on.
        GSYVideoManager2.instance().setNeedMute(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        controlFlag = false
        flag = false
        lastPosition = 0
        GSYVideoManager2.instance().releaseMediaPlayer()
    }

    private fun isTimeToEnd():Boolean{
        // True when less than 100 ms remain; for example, duration 60000 and position 59950 leave
        // 50.
        return GSYVideoManager2.instance().mediaPlayer?.duration?.minus(GSYVideoManager2.instance().mediaPlayer?.currentPosition!!)!! < 100
    }

    private fun addClickListener(){

        rl_view_play.setOnClickListener {
            // If the video is playing, or paused before its end, the click toggles it; if it has
            // stopped at the end, the click restarts it.
            if(GSYVideoManager2.instance().mediaPlayer?.isPlaying!! ||
                    !isTimeToEnd()){
                if (GSYVideoManager2.instance().mediaPlayer?.isPlaying == true) {
                    //暂停播放
                    iv_video_play.setBackgroundResource(R.drawable.icon_file_videoplay)
                    GSYVideoManager2.instance().mediaPlayer?.pause()
                    flag = false
                } else {
                    //开始播放
                    iv_video_play.setBackgroundResource(R.drawable.icon_video_playing)
                    flag = true
                    GSYVideoManager2.instance().mediaPlayer?.start()
                }
                isPlaying = !isPlaying
            }else{
                restartPlay()
                //开始播放
                flag = true
                isPlaying = true
            }
        }
    }

    override fun onResume() {
        super.onResume()
        GSYVideoManager2.instance().setNeedMute(false)
        if(lastPosition!=0)
            restartPlay()
    }

    private fun restartPlay(){
        // Prepares the source again through setupUrl and startPlayLogic. The toolbar resume icon,
        // the click at the end of the video and onResume all use it.
        exception{
            setupUrl()
            mvp.startPlayLogic()
            iv_video_play.setBackgroundResource(R.drawable.icon_video_playing)
            if(!thread.isAlive)
                thread.start()
        }
    }

    override fun parseIntent() {
        url = intent.getStringExtra("video_url")
    }

    override fun getLayoutId(): Int  = R.layout.activity_video_player
    override fun onStateChange(state: State) {}

    companion object {
        /**
         * The "video_url" extra key here must match the key read in parseIntent.
         */
        fun start(context:Context,url:String){
            val intent = Intent(context,VideoPlayerActivity::class.java)
            intent.putExtra("video_url",url)
            context.startActivity(intent)
        }
    }
}
