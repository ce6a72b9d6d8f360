/*
 * Shows one image full screen: start puts a path into the intent under "path", parseIntent reads
 * it back into the path field, and showPhoto has Glide load it into a zoomable PhotoView that
 * closes the screen when tapped.
 */
package com.norvetia.muma.view.activity

import android.content.Context
import android.content.Intent
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.telradex.base.reduce.State
import com.norvetia.muma.R
import com.norvetia.muma.base.BaseActivity

import uk.co.senab.photoview.PhotoView

class ImageActivity : BaseActivity() {

    override fun onStateChange(state: State) {

    }

    private var path = ""

    override fun parseIntent() {
        super.parseIntent()
        // The key must match the one written by start.
        path = intent.getStringExtra("path")
    }

    override fun initViews() {
        showPhoto()
    }

    private fun showPhoto() {
        val photoView = findViewById<PhotoView>(R.id.photo_view)
        photoView.scaleType = ImageView.ScaleType.FIT_CENTER
        // Uses whatever parseIntent stored in path, so parseIntent has to run before initViews or
        // Glide gets the empty default.
        Glide.with(this).load(path).into(photoView)
        photoView.setOnClickListener { finish() }
    }

    override fun getLayoutId() = R.layout.activity_image

    companion object {
        fun start(context: Context, path: String) {
            val intent = Intent(context, ImageActivity::class.java)
            intent.putExtra("path", path)
            context.startActivity(intent)
        }
    }
}
