/*
 * Visibility, focus, text-watch and image-loading extensions for Android views, each with
 * Java-callable twins where needed. Every ImageView display helper sends its source to
 * displayImageView, which loads it with Glide into the view. A -1 width or height marks an unsized
 * request, which gets an error drawable.
 */
package com.norvetia.muma.extension

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.norvetia.muma.R
import com.norvetia.muma.module.imp.LogImp

fun View.gone() {
    visibility = View.GONE
}

@JvmName("goneOf")
fun gone(v: View) = v.gone()

/**
 * Hiding uses GONE, so the view also gives up its layout space.
 */
fun View.shouldVisible(should: Boolean) {
    visibility = if (should) View.VISIBLE else View.GONE
}

@JvmName("shouldVisibleOf")
fun shouldVisible(v: View, should: Boolean) = v.shouldVisible(should)

/**
 * INVISIBLE keeps the layout space. Note the polarity: true hides the view.
 */
fun View.shouldInVisible(should: Boolean) {
    visibility = if (should) View.INVISIBLE else View.VISIBLE
}

fun View.visible() {
    visibility = View.VISIBLE
}

@JvmName("visibleOf")
fun visible(v: View) = v.visible()

fun View.inVisible() {
    visibility = View.INVISIBLE
}

fun ImageView.displayFromLocal(resId: Int, width: Int = -1, height: Int = -1) {
    displayImageView(this, resId, width, height)
}

fun ImageView.displayFromLocal(path: String, width: Int = -1, height: Int = -1) {
    displayImageView(this, path, width, height)
}

fun ImageView.displayFromInternet(url: String, width: Int = -1, height: Int = -1) {
    displayImageView(this, url, width, height)
}

/**
 * Only afterTextChanged is forwarded, with the text as a String. Each call adds another watcher,
 * so calling twice runs both blocks.
 */
fun TextView.addSimpleTextChange(block: (String) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            block.invoke(s.toString())
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    })
}

/**
 * Sets both flags, so the field can neither take focus from touch nor by other means.
 */
fun EditText.setFocus(flag: Boolean) {
    this.isFocusable = flag
    this.isFocusableInTouchMode = flag
}

@JvmName("setFocusOf")
fun setFocus(edit: EditText, flag: Boolean) = edit.setFocus(flag)

/**
 * If the view's context is not an Activity, the cast throws and the exception is logged, so
 * nothing loads. Requests for a destroyed activity are skipped, because Glide rejects them.
 * DiskCacheStrategy.ALL caches both the source and the resized result.
 */
fun displayImageView(img: ImageView, src: Any, width: Int = -1, height: Int = -1) {
    try {
        val activity = img.context as Activity
        if (!activity.isDestroyed) {
            // Without an explicit size, fall back to a placeholder image on error
            if (width == -1 || height == -1) {
                val options = RequestOptions()
                    .error(R.drawable.icon_login_bg)
                    .override(width, height)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)

                Glide.with(activity)
                    .load(src)
                    .apply(options)
                    .into(img)
            } else {
                val options = RequestOptions()
                    .override(width, height)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)

                Glide.with(activity)
                    .load(src)
                    .apply(options)
                    .into(img)
            }
        }
    } catch (e: java.lang.Exception) {
        LogImp.logException(e)
    }
}
