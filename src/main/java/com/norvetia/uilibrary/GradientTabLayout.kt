/*
 * Extends TabLayout so that each tab carries a custom view holding a GradientTextView title and an
 * added indicator ImageView, styled one way when selected and another way when not. Attributes
 * read at construction set the colors, sizes, fonts, gradient use and indicator drawable. init
 * then registers one selection listener that restyles the title and indicator and moves the bound
 * ViewPager. Callers must call bindViewPager before setTitle, because setTitle adds the tabs and
 * selecting the current one runs that listener. The color setters later walk the stored titles and
 * repaint existing tab text, so they also need setTitle to have run.
 */
package com.norvetia.uilibrary

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

class GradientTabLayout : TabLayout {
    private var unSelectTextColor = -0x1
    private var selectTextColor = Color.BLACK
    /**
     * Both sizes are applied in dip units by the listener, so 14f is drawn as 14 times the screen
     * density in pixels.
     */
    private var unSelectTextSize = 14f
    private var selectTextSize = 14f
    /**
     * When null, the listener falls back to one of two built-in indicator drawables, chosen by
     * gradientType.
     */
    private var selectIndicator: Drawable? = null
    /**
     * selectTextTypeFace swaps between two asset fonts as tabs change state; selectTextGradient
     * puts a shader overlay over the selected title instead of using selectTextColor.
     */
    private var selectTextTypeFace: Boolean = false
    private var selectTextGradient: Boolean = false
    /**
     * Indicator width in dp; 0 makes the indicator span the full tab width.
     */
    private var indicatorWidth: Float = 0f
    /**
     * Set by setTitle; the color setters iterate over its indices and throw while it is still
     * null.
     */
    private var titles: List<String>? = null
    private var viewPager: ViewPager? = null
    /**
     * Kept in step by onTabSelected and used by the color setters to tell the selected tab apart
     * from the rest.
     */
    private var mCurrentIndex: Int = 0
    /**
     * 1 picks tablayout_item_indicator; any other value picks tablayout_item_indicator_1.
     */
    private var gradientType = 1
    private var showIndicator: Boolean = true

    /**
     * Both shorter constructors pass on to the three-argument one, so attributes are always read
     * and the listener is always registered.
     */
    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initAttr(context, attrs, defStyleAttr)
    }

    private fun initAttr(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) {
        // context must be non-null here, or the !! throws; each attribute falls back to the same
        // default as its field initializer.
        val typedArray = context!!.obtainStyledAttributes(attrs, R.styleable.GradientTabLayout, defStyleAttr, 0)
        unSelectTextColor = typedArray.getColor(R.styleable.GradientTabLayout_gtl_textColor, -0x1)
        selectTextColor = typedArray.getColor(R.styleable.GradientTabLayout_gtl_textSelectColor, Color.BLACK)
        unSelectTextSize = typedArray.getFloat(R.styleable.GradientTabLayout_gtl_textSize, 14f)
        selectTextSize = typedArray.getFloat(R.styleable.GradientTabLayout_gtl_textSelectSize, 14f)
        selectIndicator = typedArray.getDrawable(R.styleable.GradientTabLayout_gtl_indicate_drawable)
        indicatorWidth = typedArray.getFloat(R.styleable.GradientTabLayout_gtl_indicate_width, 0f)
        selectTextTypeFace = typedArray.getBoolean(R.styleable.GradientTabLayout_gtl_text_select_type_face, false)
        selectTextGradient = typedArray.getBoolean(R.styleable.GradientTabLayout_gtl_text_select_gradient, false)
        gradientType = typedArray.getInteger(R.styleable.GradientTabLayout_gtl_gradient_type, gradientType)
        // Recycled before init, which only needs the values already copied into fields.
        typedArray.recycle()
        init()
    }

    /**
     * @param isShow  是否显示小圆点
     */
    @SuppressLint("ResourceType")
    fun isShowIndicator(isShow: Boolean) {
        // INVISIBLE rather than GONE keeps the indicator's 5dp height reserved, so tab height
        // stays the same either way; this throws if any tab lacks a custom view.
        val childCount = tabCount
        for (i in 0 until childCount) {
            val tab = getTabAt(i)
            val relativeLayout = tab!!.customView
            // Found by the id that setTitle gives the ImageView it adds.
            val radio = relativeLayout!!.findViewById<View>(com.norvetia.muma.R.layout.fragment_kursaal_tab1) as ImageView
            if (isShow) {
                radio.visibility = View.VISIBLE
            } else {
                radio.visibility = View.INVISIBLE
            }
        }
    }

    private fun init() {
        addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            @SuppressLint("ResourceType")
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Tabs without a custom view are left unstyled and don't move the pager.
                if (tab == null || tab.customView == null) return
                mCurrentIndex = tab.position
                // A ViewPager must be bound before any tab is selected, or this throws. The addTab
                // for currentIndex in setTitle already selects that tab.
                viewPager!!.currentItem = tab.position
                val tv = tab.customView!!.findViewById<View>(R.id.tab_text) as GradientTextView
                // 重置Paint状态
                tv.paint.reset()
                // After the reset, shader, bold and typeface are all applied again from scratch
                // for the selected state.
                if (selectTextGradient) {
                    // White is the base text that GradientTextView draws under its gradient
                    // overlay.
                    tv.setTextColor(Color.WHITE)
                    // A vertical gradient over the view's measured height once it is laid out, with
                    // the middle color at 80%. The overlay is switched on only after the gradient
                    // exists.
                    tv.post {
                        val gradient = LinearGradient(
                            0f, 0f, 0f, tv.measuredHeight.toFloat(),
                            intArrayOf(Color.parseColor("#FF9A94"), Color.parseColor("#FF556B"), Color.parseColor("#C91A52"))
                            , floatArrayOf(0f, 0.8f, 1.0f), Shader.TileMode.CLAMP
                        )
                        tv.setGradient(gradient)
                        // tab.isSelected is read when the posted block runs, so if the tab was
                        // deselected in the meantime the overlay stays off.
                        tv.setFlag(tab.isSelected)
                    }
                } else {
                    tv.setTextColor(selectTextColor)
                }
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, selectTextSize)
                // Bold must be set again after every paint reset; onTabUnselected clears it the
                // same way.
                tv.paint.isFakeBoldText = true
                if (selectTextTypeFace) {
                    // A new Typeface is created from assets on every selection.
                    tv.typeface = Typeface.createFromAsset(context.assets, "fonts/HYRuiZhiW.ttf")
                }
                val iv = tab.customView!!.findViewById<View>(com.norvetia.muma.R.layout.fragment_kursaal_tab1) as ImageView
                // A custom indicator drawable from attributes takes precedence over the built-in
                // pair.
                if (selectIndicator == null) {
                    iv.setImageResource(if (gradientType == 1) R.drawable.tablayout_item_indicator else R.drawable.tablayout_item_indicator_1)
                } else {
                    iv.setImageDrawable(selectIndicator)
                }

            }

            @SuppressLint("ResourceType")
            override fun onTabUnselected(tab: TabLayout.Tab?) {
                if (tab == null || tab.customView == null) return
                val tv = tab.customView!!.findViewById<View>(R.id.tab_text) as GradientTextView
                // 重置Paint状态
                tv.paint.reset()
                // Both branches set the same color; the gradient branch also switches the overlay
                // off.
                if (selectTextGradient) {
                    tv.setTextColor(unSelectTextColor)
                    tv.setFlag(false)
                } else {
                    tv.setTextColor(unSelectTextColor)
                }
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, unSelectTextSize)
                tv.paint.isFakeBoldText = false
                if (selectTextTypeFace) {
                    tv.typeface = Typeface.createFromAsset(context.assets, "fonts/PingFangSC-Regular.ttf")
                }
                val iv = tab.customView!!.findViewById<View>(com.norvetia.muma.R.layout.fragment_kursaal_tab1) as ImageView
                // Clearing the image hides the indicator but keeps its space.
                iv.setImageDrawable(null)
            }

            // Reselecting the current tab changes neither the styling nor the pager.
            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })
    }

    /**
     * Also stores the color for future deselections, and repaints every tab except the one at
     * mCurrentIndex.
     */
    fun setUnSelectTextColor(textColor: Int) {
        this.unSelectTextColor = textColor
        for (i in titles!!.indices) {
            if (i != mCurrentIndex) {
                val tab = getTabAt(i)
                val textView = tab!!.customView!!.findViewById<View>(R.id.tab_text) as GradientTextView
                textView.setTextColor(unSelectTextColor)
            }
        }
    }

    /**
     * Repaints only the tab at mCurrentIndex; the other tabs get the new color when they are next
     * selected.
     */
    fun setSelectTextColor(textColor: Int) {
        this.selectTextColor = textColor
        for (i in titles!!.indices) {
            if (i == mCurrentIndex) {
                val tab = getTabAt(i)
                val textView = tab!!.customView!!.findViewById<View>(R.id.tab_text) as GradientTextView
                textView.setTextColor(selectTextColor)
            }
        }
    }

    /**
     * Paints every tab, the selected one included, with the unselected color; the selected tab
     * gets its selected styling back only on its next selection.
     */
    fun setTextColor(textColor: Int) {
        this.unSelectTextColor = textColor
        for (i in titles!!.indices) {
            val tab = getTabAt(i)
            val textView = tab!!.customView!!.findViewById<View>(R.id.tab_text) as GradientTextView
            textView.setTextColor(unSelectTextColor)
        }
    }

    @SuppressLint("ResourceType")
    fun setTitle(titles: List<String>, currentIndex: Int,clickShadow:Boolean=false) {
        this.titles = titles
        this.mCurrentIndex = currentIndex
        for (i in this.titles!!.indices) {
            val tab = newTab()
            tab
                .setCustomView(R.layout.tablayout_item)
            if (null != tab.customView) {

                val tv = tab.customView!!.findViewById<View>(R.id.tab_text) as GradientTextView
                // Only when gradients are on do unselected tabs get the regular font and
                // unselected color here; otherwise they keep the layout's defaults until a
                // selection change restyles them.
                if (currentIndex != i && selectTextGradient) {
                    val typeface = Typeface.createFromAsset(context!!.assets, "fonts/PingFangSC-Regular.ttf")
                    tv.typeface = typeface
                    tv.setTextColor(unSelectTextColor)
                }
                var layout =tab.customView!!.findViewById<LinearLayout>(R.id.ll_layout)
                // clickShadow only adds a pressed-state background to the tab's container.
                if(clickShadow){
                    layout.setBackgroundResource(R.drawable.tab_pressed)
                }
                //创建底部指示器(iv就是指示器)
                val iv = ImageView(context)
                // This id is how isShowIndicator and the listener find the indicator later.
                iv.id = com.norvetia.muma.R.layout.fragment_kursaal_tab1
                layout.addView(iv)
                //根据布局参数来设置指示器的宽度和长度
                var mParams = LinearLayout.LayoutParams(iv.layoutParams)
                mParams.gravity = Gravity.CENTER_HORIZONTAL
                // Height is fixed at 5dp; width is indicatorWidth dp (for example, 20f gives
                // dp2px(20)), or MATCH_PARENT when indicatorWidth is 0.
                mParams.height = context!!.dp2px(5)
                if (indicatorWidth != 0f) {
                    mParams.width = context!!.dp2px(indicatorWidth.toInt())
                } else {
                    mParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                }
                iv.layoutParams = mParams
                tv.text = titles[i]
            }
            // True only for currentIndex, which selects that tab as it is added and fires
            // onTabSelected; if currentIndex matches no title, this loop selects no tab.
            addTab(tab, i == currentIndex)
        }
        invalidate()
    }


    /**
     * Call this before setTitle, because adding the tab at currentIndex fires onTabSelected, which
     * uses this pager.
     */
    fun bindViewPager(viewPager: ViewPager?) {
        this.viewPager = viewPager
    }
}
