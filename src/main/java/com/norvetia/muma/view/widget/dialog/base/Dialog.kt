package com.norvetia.muma.view.widget.dialog.base

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.annotation.IdRes
import android.support.annotation.LayoutRes
import android.support.annotation.StyleRes
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager

/**
 * A plain dialog without title or frame whose whole window is the given content layout. Built
 * through [Builder]; views of the content are reached with [getView].
 */
class Dialog private constructor(context: Context) : android.app.Dialog(context) {

    /**
     * Views already looked up by id, so repeated getView calls don't search the tree again.
     */
    private val mViews = SparseArray<View>()

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    /**
     * The window always exists once the dialog is constructed.
     */
    override fun getWindow(): Window = super.getWindow()!!

    @Suppress("UNCHECKED_CAST")
    fun <T : View> getView(@IdRes viewId: Int): T {
        var view: View? = mViews.get(viewId)
        if (view == null) {
            view = findViewById<T>(viewId)
            mViews.put(viewId, view)
        }
        return view as T
    }

    class Builder(private val context: Context) {

        @LayoutRes
        private var mLayoutId = 0
        /**
         * Pixels when set through setWindowSize(Int, Int); 0 leaves the window at wrap_content.
         */
        private var mWidth = 0
        private var mHeight = 0
        /**
         * Fractions of the screen size when set through setWindowSize(Float, Float); 0 means unset.
         */
        private var mWidthRatio = 0f
        private var mHeightRatio = 0f
        @StyleRes
        private var mAnimation = 0
        private var mCanceledOnTouchOutside = true
        private val mClickListeners = SparseArray<View.OnClickListener>()
        private var mOnDismissListener: DialogInterface.OnDismissListener? = null

        fun setContentView(@LayoutRes layoutId: Int): Builder {
            mLayoutId = layoutId
            return this
        }

        fun setWindowSize(width: Int, height: Int): Builder {
            mWidth = width
            mHeight = height
            mWidthRatio = 0f
            mHeightRatio = 0f
            return this
        }

        /**
         * Sizes as fractions of the screen, e.g. 0.9f, 1.0f = 90% of the width, the full height.
         */
        fun setWindowSize(windowWidth: Float, windowHeight: Float): Builder {
            mWidthRatio = windowWidth
            mHeightRatio = windowHeight
            mWidth = 0
            mHeight = 0
            return this
        }

        fun addAnimation(@StyleRes animation: Int): Builder {
            mAnimation = animation
            return this
        }

        fun setCanceledOnTouchOutside(cancel: Boolean): Builder {
            mCanceledOnTouchOutside = cancel
            return this
        }

        fun setOnClickListener(@IdRes viewId: Int, listener: View.OnClickListener): Builder {
            mClickListeners.put(viewId, listener)
            return this
        }

        fun setOnDismissListener(listener: DialogInterface.OnDismissListener): Builder {
            mOnDismissListener = listener
            return this
        }

        fun create(): Dialog {
            val dialog = Dialog(context)
            val contentView = LayoutInflater.from(context).inflate(mLayoutId, null)
            dialog.setContentView(contentView)
            dialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside)
            dialog.setOnDismissListener(mOnDismissListener)
            for (i in 0 until mClickListeners.size()) {
                contentView.findViewById<View>(mClickListeners.keyAt(i))?.setOnClickListener(mClickListeners.valueAt(i))
            }

            val window = dialog.window
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val metrics = context.resources.displayMetrics
            val params = window.attributes
            params.width = when {
                mWidthRatio > 0f -> (metrics.widthPixels * mWidthRatio).toInt()
                mWidth > 0 -> mWidth
                else -> WindowManager.LayoutParams.WRAP_CONTENT
            }
            params.height = when {
                mHeightRatio > 0f -> (metrics.heightPixels * mHeightRatio).toInt()
                mHeight > 0 -> mHeight
                else -> WindowManager.LayoutParams.WRAP_CONTENT
            }
            if (mAnimation != 0) {
                params.windowAnimations = mAnimation
            }
            window.attributes = params
            return dialog
        }
    }
}
