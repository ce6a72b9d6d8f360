/*
 * Displays a single media item full screen. The URL passed through newInstance is read in onCreate
 * and, in onActivityCreated, routed either to a zoomable PhotoView loaded with Glide or to a
 * TextureVideoView playing through the app's proxy. showTextureVideoView and
 * hiddenTextureVideoView toggle which view is visible, and showPhoto switches back to the photo
 * view itself. Playback starts once prepared, restarts on completion and is stopped in
 * onDestroyView.
 */
package com.norvetia.muma.view.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.bm.library.PhotoView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.telradex.base.reduce.State
import com.norvetia.muma.R
import com.norvetia.muma.base.App
import com.norvetia.muma.base.BaseFragment
import com.norvetia.muma.extension.exception
import com.norvetia.muma.extension.gone
import com.norvetia.muma.extension.visible
import com.sprylab.android.widget.TextureVideoView

class ImageDetailFragment : BaseFragment(), View.OnLongClickListener {

    private var mImageUrl: String? = null

    override fun getLayoutRes() = R.layout.image_detail_fragment

    override fun initViews(view: View) {

    }

    override fun onStateChange(state: State) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment expects to be built by newInstance; the !! checks in onActivityCreated
        // throw if no url was supplied.
        mImageUrl = if (arguments != null) arguments!!.getString("url") else null
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (mImageUrl!!.contains("#!")) {
            showTextureVideoView()
            val url = TextUtils.split(mImageUrl, "#!")
            // For a.jpg#!format/webp the second part starts with format, so the whole string is
            // shown as a photo; for a#!b.mp4 the video b.mp4 plays. showPhoto hides the video view
            // that was just shown.
            if (url.size == 2 && !url[1].startsWith("format")) {
                showVideo(url[1])
            } else {
                showPhoto()
            }
        } else if (mImageUrl!!.endsWith("mp4")) {
            showTextureVideoView()
            showVideo(mImageUrl!!)
        } else {
            showPhoto()
        }
    }

    private fun showPhoto() {
        val photoView = requireView().findViewById<View>(R.id.photo_view) as PhotoView
        hiddenTextureVideoView()
        photoView!!.enable()
        photoView!!.scaleType = ImageView.ScaleType.FIT_CENTER
        // Decodes at the screen size divided by 2.5, e.g. 432x768 on a 1080x1920 display, and
        // caches both source and resized data on disk.
        val requestOptions = RequestOptions().override((photoView.resources.displayMetrics.widthPixels / 2.5f).toInt() ,(photoView.resources.displayMetrics.heightPixels /2.5).toInt()).diskCacheStrategy(DiskCacheStrategy.ALL)
        Glide.with(this)
            .load(mImageUrl)
            .apply(requestOptions)
            .into(photoView)
        // Tapping the photo closes the hosting activity.
        photoView.setOnClickListener {
            activity!!.finish()
        }
    }

    // 视频处理
    private fun showVideo(videoUrl: String) {
        val textureVideoView = requireView().findViewById<View>(R.id.textureVideoView) as TextureVideoView
        // Playback goes through the URL returned by the app's proxy rather than the raw video URL.
        textureVideoView.setVideoPath(App.getProxy(textureVideoView.context).getProxyUrl(videoUrl))
        textureVideoView.setOnCompletionListener {
            exception {
                // Restarting on completion repeats the clip.
                it.start()
                it.isLooping = true
            }
        }
        // Returning true reports every playback error as handled.
        textureVideoView.setOnErrorListener { _, _, _ ->
            true
        }
        textureVideoView.setOnPreparedListener {
            exception {
                // Playback begins only after the player is prepared.
                requireView().findViewById<TextureVideoView>(R.id.textureVideoView).start()
            }
        }
    }

    override fun onDestroyView() {
        // Stops the player while the view still exists, before the base class tears it down.
        exception {
            (requireView().findViewById<View>(R.id.textureVideoView) as TextureVideoView).stopPlayback()
        }
        super.onDestroyView()
    }

    private fun hiddenTextureVideoView() {
        val textureVideoView = requireView().findViewById<View>(R.id.textureVideoView) as TextureVideoView
        textureVideoView.gone()
        val photoView = requireView().findViewById<View>(R.id.photo_view) as PhotoView
        photoView.visible()
    }

    private fun showTextureVideoView() {
        val textureVideoView = requireView().findViewById<View>(R.id.textureVideoView) as TextureVideoView
        textureVideoView.visible()
        val photoView = requireView().findViewById<View>(R.id.photo_view) as PhotoView
        photoView.gone()
    }

    override fun onLongClick(v: View): Boolean {
        return true
    }

    companion object {

        fun newInstance(imageUrl: String): ImageDetailFragment {
            val f = ImageDetailFragment()
            val args = Bundle()
            args.putString("url", imageUrl)
            f.arguments = args
            return f
        }
    }

}
