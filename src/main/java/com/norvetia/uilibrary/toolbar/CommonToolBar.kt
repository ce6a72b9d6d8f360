/*
 * Builds a bar from three children of a RelativeLayout: a left row of icons, a right row of icons
 * and texts, and a title centred in the whole bar. Each added item is stored in a SparseArray
 * under its tag, and that is how the colour setters and getViewByTag reach it later. The nested
 * Builder assembles a bar in code and can apply a status bar style through AppBarHelper. It then
 * moves the activity's content so the bar sits above it.
 */
package com.norvetia.uilibrary.toolbar

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.SparseArray
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.norvetia.uilibrary.dp2px

/**
 * Title bar: a row of icons on the left, a centred title, icons or texts on the right. Every
 * added item carries a tag by which it is found again (getViewByTag). Margins and sizes are dp.
 */
class CommonToolBar : RelativeLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    private val mLeftLayout = LinearLayout(context)
    private val mRightLayout = LinearLayout(context)
    private val mTagViews = SparseArray<View>()

    val titleText = TextView(context)

    init {
        // A minimum height already given, for example by XML attributes, is kept; 48dp is only the
        // fallback.
        if (minimumHeight == 0) {
            minimumHeight = context.dp2px(48)
        }
        mLeftLayout.orientation = LinearLayout.HORIZONTAL
        mLeftLayout.gravity = Gravity.CENTER_VERTICAL
        addView(mLeftLayout, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            addRule(ALIGN_PARENT_LEFT)
            addRule(CENTER_VERTICAL)
        })

        mRightLayout.orientation = LinearLayout.HORIZONTAL
        mRightLayout.gravity = Gravity.CENTER_VERTICAL
        addView(mRightLayout, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            addRule(ALIGN_PARENT_RIGHT)
            addRule(CENTER_VERTICAL)
        })

        titleText.setTextColor(Color.BLACK)
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        titleText.gravity = Gravity.CENTER
        titleText.setSingleLine()
        // Centred in the bar itself rather than between the two rows, so the title stays in the
        // middle whatever the rows hold.
        addView(titleText, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            addRule(CENTER_IN_PARENT)
        })
    }

    /**
     * The size goes back to 16sp on every call that does not give one.
     */
    fun setTitle(title: CharSequence, sizeSp: Float = 16f) {
        titleText.text = title
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
    }

    fun setTitleTextColor(color: Int) {
        titleText.setTextColor(color)
    }

    /**
     * Colour of the title and of every text added with addRightText.
     */
    fun setTextColor(color: Int) {
        titleText.setTextColor(color)
        // Icons are ImageViews and fail the safe cast, so only the texts change colour.
        for (i in 0 until mTagViews.size()) {
            (mTagViews.valueAt(i) as? TextView)?.setTextColor(color)
        }
    }

    /**
     * The tag must name a text added with addRightText; for an icon or a tag never added, the cast
     * fails.
     */
    fun setTextColorForTag(tag: Int, color: Int) {
        (getViewByTag(tag) as TextView).setTextColor(color)
    }

    fun getViewByTag(tag: Int): View {
        // The tag must have been passed to one of the add methods; if it was used more than once,
        // the view added last is returned.
        return mTagViews.get(tag)
    }

    /**
     * Shows or hides the title.
     */
    fun isShow(show: Boolean) {
        // GONE rather than INVISIBLE, so a hidden title takes no space.
        titleText.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun addLeftIcon(tag: Int, resId: Int, marginLeft: Int, marginRight: Int, click: () -> Unit) {
        // Left icons always wrap their image, because this method offers no width or height.
        mLeftLayout.addView(createIcon(tag, resId, 0, 0, click), iconParams(marginLeft, marginRight, 0, 0))
    }

    /**
     * Right icons default to an 11dp right margin; w and h are in dp, and 0 means wrap content.
     */
    fun addRightIcon(tag: Int, resId: Int, marginLeft: Int = 0, marginRight: Int = 11, w: Int = 0, h: Int = 0, click: () -> Unit) {
        mRightLayout.addView(createIcon(tag, resId, w, h, click), iconParams(marginLeft, marginRight, w, h))
    }

    fun addRightText(tag: Int, text: String, sizeSp: Float, click: () -> Unit) {
        val textView = TextView(context)
        textView.text = text
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
        // Copies the title colour at the time of adding; a later colour reaches this text only
        // through setTextColor, not setTitleTextColor.
        textView.setTextColor(titleText.currentTextColor)
        textView.gravity = Gravity.CENTER
        textView.setPadding(context.dp2px(11), 0, context.dp2px(11), 0)
        textView.setOnClickListener { click() }
        // A tag used before now maps to this text, while the earlier view stays in the bar.
        mTagViews.put(tag, textView)
        mRightLayout.addView(textView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT))
    }

    /**
     * Puts view in the title's place; the text title is hidden.
     */
    private fun setCustomTitle(view: View) {
        titleText.visibility = View.GONE
        (view.parent as? ViewGroup)?.removeView(view)
        addView(view, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            addRule(CENTER_IN_PARENT)
        })
    }

    private fun createIcon(tag: Int, resId: Int, w: Int, h: Int, click: () -> Unit): ImageView {
        val icon = ImageView(context)
        icon.setImageResource(resId)
        // FIT_CENTER is set only when a fixed box is given, so the image scales inside that box
        // without distortion.
        if (w > 0 && h > 0) {
            icon.scaleType = ImageView.ScaleType.FIT_CENTER
        }
        icon.setOnClickListener { click() }
        mTagViews.put(tag, icon)
        return icon
    }

    private fun iconParams(marginLeft: Int, marginRight: Int, w: Int, h: Int): LinearLayout.LayoutParams {
        // Example: w = 24 gives a width of dp2px(24) px, while w = 0 leaves the width to the
        // image.
        val params = LinearLayout.LayoutParams(
                if (w > 0) context.dp2px(w) else LinearLayout.LayoutParams.WRAP_CONTENT,
                if (h > 0) context.dp2px(h) else LinearLayout.LayoutParams.WRAP_CONTENT)
        params.gravity = Gravity.CENTER_VERTICAL
        params.leftMargin = context.dp2px(marginLeft)
        params.rightMargin = context.dp2px(marginRight)
        return params
    }

    /**
     * Builds a tool bar in code and puts it above the activity's content view:
     * Builder(activity).setStatusBarStyle(..).setBackgroundColor(..).addLeftIcon(..).addCustomTitle(..).apply()
     */
    class Builder(private val activity: Activity) {

        private val mToolBar = CommonToolBar(activity)
        private var mStyle: Style? = null

        fun setStatusBarStyle(style: Style): Builder {
            mStyle = style
            return this
        }

        fun setBackgroundColor(color: Int): Builder {
            mToolBar.setBackgroundColor(color)
            return this
        }

        fun addLeftIcon(tag: Int, resId: Int, marginLeft: Int, marginRight: Int, click: () -> Unit): Builder {
            mToolBar.addLeftIcon(tag, resId, marginLeft, marginRight, click)
            return this
        }

        fun addCustomTitle(view: View): Builder {
            // setCustomTitle is private to CommonToolBar; Builder can call it because it is a
            // nested class.
            mToolBar.setCustomTitle(view)
            return this
        }

        fun apply(): CommonToolBar {
            // Example at 3 px per dp with a 72 px status bar: height starts at 144 px and, when a
            // style is set, becomes 216 px, of which the top 72 px are padding.
            var height = activity.dp2px(48)
            mStyle?.let {
                // The window style changes right here, when apply is called.
                AppBarHelper.with(activity).setStatusBarStyle(it).apply()
                // The window now reaches under the status bar: keep the bar's content below it.
                val statusBarHeight = AppBarHelper.getStatusBarHeight(activity)
                mToolBar.setPadding(0, statusBarHeight, 0, 0)
                height += statusBarHeight
            }
            // apply must run after setContentView, since it moves whatever the content frame holds
            // at that moment.
            val content = activity.findViewById<ViewGroup>(android.R.id.content)
            val column = LinearLayout(activity)
            column.orientation = LinearLayout.VERTICAL
            column.addView(mToolBar, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height))
            // The existing content view goes below the bar, taking the rest of the height.
            val views = (0 until content.childCount).map { content.getChildAt(it) }
            // Removing the children first detaches them, since a view that still has a parent
            // cannot be added to the column.
            content.removeAllViews()
            views.forEach {
                // Each child gets height 0 with weight 1, so several children share the space
                // under the bar equally.
                column.addView(it, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
            }
            content.addView(column, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            return mToolBar
        }
    }
}
