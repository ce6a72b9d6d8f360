/*
 * Shows a video entry as a thumbnail, a formatted duration and a play button, all filled from an
 * ExtBean. create must run first, because it stores the bean that initView reads, then binds the
 * fields and adds the inflated layout.
 */
package com.norvetia.muma.view.widget.talkview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.norvetia.muma.R
import com.norvetia.muma.extension.displayFromInternet
import com.norvetia.muma.extension.timeFormat
import com.norvetia.muma.mvp.model.ExtBean
import com.norvetia.muma.view.activity.general.VideoPlayerActivity

/**
 * 视频
 */
class VideoView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Inflated with no parent, so the root's layout_ attributes are ignored. The view is attached
     * later by create.
     */
    private val view = LayoutInflater.from(context).inflate(R.layout.item_video_view, null, false)
    private val videoThumb: ImageView? = view.findViewById<ImageView>(R.id.video_thumb)
    private val videoPlay: ImageView? = view.findViewById<ImageView>(R.id.video_play)
    private val videoTime: TextView? = view.findViewById<TextView>(R.id.tv_video_time)
    /**
     * Reading this before create sets it throws UninitializedPropertyAccessException.
     */
    private lateinit var extbean: ExtBean

    private fun initView() {
        // The thumbnail loads only when a cover URL is present.
        extbean.extFaceUrl?.let {
            videoThumb!!.displayFromInternet(it)
        }
        videoTime!!.text = extbean.extTime.timeFormat()
        // The player opens only if the bean has a video URL when tapped.
        videoPlay!!.setOnClickListener {
            extbean.extUrl?.let {
                VideoPlayerActivity.start(context, it)
            }
        }
    }

    fun create(bean: ExtBean) = apply {
        extbean = bean
        initView()
        addView(view)
    }
}
