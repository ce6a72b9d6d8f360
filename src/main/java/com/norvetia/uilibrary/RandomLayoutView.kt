package com.norvetia.uilibrary

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View

class RandomLayoutView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    private lateinit var textPaint: TextPaint
    private lateinit var fontMetrics: Paint.FontMetricsInt
    private var textColor: Int = Color.BLUE
    private var textSize: Int = 0
    private var bgColor: Int = Color.GRAY
    private lateinit var paint: Paint
    private var viewHeight: Int = 0
    private var bgRadius: Int = 0
    private var centerWidth: Int = 0

    private var datas: MutableList<String> = ArrayList()
    private val mapX: MutableMap<String, Int> = LinkedHashMap()
    private val mapY: MutableMap<String, Int> = LinkedHashMap()
    private val mapWidth: MutableMap<String, Int> = LinkedHashMap()

    init {
        initAttrs(context, attrs, defStyleAttr)
    }

    /**
     * 初始化属性
     *
     * @param context      context
     * @param attrs        attrs
     * @param defStyleAttr defStyleAttr
     */
    private fun initAttrs(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) {
        val typedArray = context!!.obtainStyledAttributes(attrs, R.styleable.RandomLayoutView, defStyleAttr, 0)
        this.textColor = typedArray.getColor(R.styleable.RandomLayoutView_rlv_text_color, Color.BLUE)
        // The value is read as a plain number of sp, default 12, and converted at 61.
        this.textSize = typedArray.getInt(R.styleable.RandomLayoutView_rlv_text_size, 12)
        typedArray.recycle()
        initData(context)
    }

    private fun initData(context: Context) {
        this.centerWidth = context.dp2px(103)
        this.viewHeight = context.dp2px(26)
        paint = Paint()
        paint.color = Color.parseColor("#66000000")
        paint.style = Paint.Style.FILL
        //抗锯齿
        paint.isAntiAlias = true
        bgRadius = 13

        //画文字的画笔
        textPaint = TextPaint()
        textPaint.color = textColor
        textPaint.textSize = context.sp2px(textSize).toFloat()
        // These metrics are captured once, after the text size is set. The baseline maths depends
        // on them matching textPaint.
        fontMetrics = textPaint.getFontMetricsInt()

    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        drawRandom(canvas!!)
    }

    /**
     * 画随机排列
     *
     * @param canvas canvas
     */
    private fun drawRandom(canvas: Canvas) {
        val size = datas.size
        for (i in 0..size - 1) {
            val key = datas[i]
            detailCannotDrawArea(canvas, key)

        }
    }

    /**
     * 详细可画的位置
     *
     * @param canvas canvas
     * @param key    key
     */
    private fun detailCannotDrawArea(canvas: Canvas, key: String) {
        // A new random position is picked on every onDraw, so each redraw moves every label. x is
        // in [0, measuredWidth) and y is in [0, measuredHeight); positions are picked until one
        // passes judgeDrawAreaIndex, and a label that finds none in 100 picks is not drawn.
        val mTextBound = Rect()
        //文字的bounds
        textPaint.getTextBounds(key, 0, key.length, mTextBound)
        for (i in 0 until 100) {
            val x = (Math.random() * measuredWidth).toInt()
            val y = (Math.random() * measuredHeight).toInt()
            if (!judgeDrawAreaIndex(x, y, context.dp2px(14) * 2 + mTextBound.right)) continue
            // 计算baseline
            val baseLine = y + (viewHeight - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top
            drawDetails(canvas, key, x, y, baseLine, mTextBound)
            return
        }
    }

    /**
     * 绘制form
     *
     * @param canvas    canvas
     * @param key       key
     * @param rx        rx
     * @param ry        ry
     * @param baseLine  baseLine
     * @param mTextBound
     */
    private fun drawDetails(canvas: Canvas, key: String, rx: Int, ry: Int, baseLine: Int, mTextBound: Rect) {
        // The pill is 14dp of padding on each side of the text's right bound, and 26dp tall to
        // match viewHeight. bgRadius is in dp, and 13dp is half that height, so the ends are fully
        // round.
        canvas.drawRoundRect(rx.toFloat(), ry.toFloat(), (rx + context.dp2px(14) * 2 + mTextBound.right).toFloat(), (ry + context.dp2px(26)).toFloat(), context.dp2px(bgRadius).toFloat(), context.dp2px(bgRadius).toFloat(), paint)
        //画文字
        canvas.drawText(key, (rx + context.dp2px(14)).toFloat(), baseLine.toFloat(), textPaint)

        mapX.put(key, rx)
        mapY.put(key, ry)
        // This is the same width as the rounded rect above, so judgeDrawOverlap compares the boxes
        // as they were drawn.
        mapWidth.put(key, context.dp2px(14) * 2 + mTextBound.right)
    }


    //当文字绘制不在绘制准则内时，true: 有效区域内，可绘制，false:不可绘制
    private fun judgeDrawAreaIndex(x: Int, y: Int, width: Int): Boolean {
        var isOk = false
        //文字绘制仅在有效区域内
        if (y < measuredHeight - viewHeight && x < measuredWidth - width) {
            //左上角不能绘制的地方不能绘制
            if (judgeLeftUpper(x, y)) {
                //右上角不能绘制的地方不能绘制
                if (judgeRightUpper(x, y, width)) {
                    //中间的图片不能绘制
                    if (judgeDrawAreaInCenterArea(x, y)
                        //右上
                        && judgeDrawAreaInCenterArea(x + width, y)
                        //左下
                        && judgeDrawAreaInCenterArea(x, y + viewHeight)
                        //右下
                        && judgeDrawAreaInCenterArea(x + width, y + viewHeight)
                        //中中
                        && judgeDrawAreaInCenterArea(x + width / 2, y + viewHeight / 2)
                        //中上
                        && judgeDrawAreaInCenterArea(x + width / 2, y)
                        //中下
                        && judgeDrawAreaInCenterArea(x + width / 2, y + viewHeight)
                        //左上
                        && judgeDrawAreaInCenterArea(x, y)
                        && judgeDrawOverlap(x, y, width)
                        && judgeDrawBottomOverlap(x, y, width)

                    ) {
                        isOk = true
                    }
                }
            }
        }

        return isOk
    }

    private fun judgeDrawOverlap(x: Int, y: Int, width: Int): Boolean {
        var isOk = true
        if (mapX.isNotEmpty()) {
            for (key in mapX.keys) {
                // Two boxes collide when their left edges are closer than the wider of the two
                // widths and their tops are closer than viewHeight. For example, x 100 against x
                // 180 with widths 90 and 60 gives 80 < 90, which overlaps horizontally.
                if (Math.abs(x - mapX.get(key)!!) < Math.max(width, mapWidth.get(key)!!)) {
                    if (Math.abs(y - mapY.get(key)!!) < viewHeight) {
                        isOk = false
                    }
                }

            }
        }

        return isOk

    }

    /**
     * 左上角的位置不能画
     *
     * @param x x
     * @param y y
     * @return false:在左上角不能绘制 true: 在左上角能绘制
     */
    private fun judgeLeftUpper(x: Int, y: Int): Boolean {
        // The top-left 50dp × 30dp corner is blocked.
        return !(x < context.dp2px(50) && y < context.dp2px(30))
    }

    /**
     * 右上角的位置不能画
     *
     * @param x x
     * @param y y
     * @return false:在右上角不能绘制 true: 在右上角能绘制
     */
    private fun judgeRightUpper(x: Int, y: Int, width: Int): Boolean {
        // The top-right 50dp × 30dp corner is blocked, tested against the box's right edge.
        return !(x + width > measuredWidth - context.dp2px(50) && y < context.dp2px(30))
    }

    /**
     * 中间位置不能画
     *
     * @param x x
     * @param y y
     * @return false:在中间区域不能绘制 true: 在中间区域能绘制
     */
    private fun judgeDrawAreaInCenterArea(x: Int, y: Int): Boolean {
        // The blocked centre area is a square, centerWidth on each side. It is centred
        // horizontally and starts 30dp from the top. With width 1080 and centerWidth 309, it
        // covers x 385 to 694.
        return !(x >= (measuredWidth - centerWidth) / 2 && x <= (measuredWidth - centerWidth) / 2 + centerWidth && y >= context.dp2px(30) && y <= context.dp2px(30) + centerWidth)
    }


    /**
     * 底部不能画
     *
     * @param x x
     * @param y y
     * @return false:在底部区域不能绘制 true: 在底部区域能绘制
     */
    private fun judgeDrawBottomOverlap(x: Int, y: Int, width: Int): Boolean {
        return (judgeDrawAreaInBottomArea(x, y)
                //右上
                && judgeDrawAreaInBottomArea(x + width, y)
                //左下
                && judgeDrawAreaInBottomArea(x, y + viewHeight)
                //右下
                && judgeDrawAreaInBottomArea(x + width, y + viewHeight))



    }

    //底部不允许绘制的位置
    private fun judgeDrawAreaInBottomArea(x: Int, y: Int): Boolean {
        // Returns true when the point lies outside a 180dp-wide band, centred horizontally, across
        // the bottom 80dp.
        return x < (measuredWidth - context.dp2px(180)) / 2 || x > (measuredWidth - context.dp2px(180)) / 2 + context.dp2px(180) || y < measuredHeight - context.dp2px(80)
    }

    fun setDatas(datas: MutableList<String>) {
        if (this.datas !== datas) this.datas.clear()
        // The caller's list object is kept, not copied. The clear() above empties the list passed
        // in the previous call, unless the same list is passed again.
        this.datas = datas
        mapX.clear()
        mapY.clear()
        mapWidth.clear()
        invalidate()
    }


}
