/*
 * Shows a report screen where the user picks one of eight fixed reasons and submits it through
 * AnotherPresenter. The start method packs four ids into the intent, and parseIntent reads them
 * back. initViews builds one radio-style row per reason inside report_details and tracks the
 * choice in currentIndex. The commit button sends the chosen label text with the ids through
 * reportTalk. A success callback with type 10308 shows a toast and closes the screen.
 */
package com.norvetia.muma.view.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.telradex.base.reduce.State
import com.norvetia.muma.R
import com.norvetia.muma.base.BaseActivity
import com.norvetia.muma.extension.toast
import com.norvetia.muma.mvp.contract.AnotherContract
import com.norvetia.muma.mvp.model.GeneralWrapper
import com.norvetia.muma.mvp.presenter.AnotherPresenter
import com.norvetia.uilibrary.AutoNewLineLayout
import com.norvetia.uilibrary.toolbar.CommonToolBar

/**
 * Acts as the View for AnotherContract, so the presenter replies through success and error.
 */
class ReportActivity : BaseActivity(), AnotherContract.View {

    /**
     * Created on first use and attached as this view at the start of initViews.
     */
    private val anotherPresenter by lazy { AnotherPresenter() }

    /**
     * These four ids come from intent extras and stay 0 when an extra is absent.
     */
    private var targetId: Int = 0

    private var targetType: Int = 0

    private var reportUserId: Int = 0

    private var reportedUserId: Int = 0

    /**
     * Holds the position in str of the chosen reason; -1 means nothing is chosen yet, and the
     * commit button refuses to submit.
     */
    var currentIndex = -1

    /**
     * Assigned in initViews before the rows and the commit handler read it.
     */
    private lateinit var str: ArrayList<String>

    companion object {

        // The extra keys here must match the ones parseIntent reads.
        fun start(context: Context, targetId: Int, targetType: Int, reportUserId: Int, reportedUserId: Int) {
            Intent(context, ReportActivity::class.java).apply {
                putExtra("targetId", targetId)
                putExtra("targetType", targetType)
                putExtra("reportUserId", reportUserId)
                putExtra("reportedUserId", reportedUserId)
            }.let {
                context.startActivity(it)
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_report

    override fun initViews() {
        anotherPresenter.attachView(this)
        findViewById<CommonToolBar>(R.id.ctb).let {
            it.setTitle("举报", 16f)
            it.setTextColor(Color.BLACK)
            it.addLeftIcon(1, R.drawable.icon_left_back, 11, 20) {
                finish()
            }
        }
        // A label's position is the index stored in currentIndex, and the label text itself is
        // what gets submitted.
        str = arrayListOf("垃圾营销", "色情低谷", "违法信息", "诈骗信息", "政治敏感", "人身攻击", "内容抄袭", "其他")

        // Each lambda captures its own index, so a row's click handler knows which reason it
        // stands for.
        str.forEachIndexed { index, _ ->
            LinearLayout(this).also {
                it.orientation = LinearLayout.HORIZONTAL
                ImageView(this).let { img ->
                    img.setImageResource(R.drawable.icon_radio_button_selector)
                    // currentIndex is still -1 here, so every icon starts unselected.
                    img.isSelected = currentIndex == index
                    LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).also { lp ->
                        lp.width = it.resources.getDimension(R.dimen.dp_19).toInt()
                        lp.height = it.resources.getDimension(R.dimen.dp_19).toInt()
                        lp.marginEnd = it.resources.getDimension(R.dimen.dp_7).toInt()
                    }.let { img.layoutParams = it }
                    it.addView(img)
                }
                TextView(this).also { tv ->
                    tv.gravity = Gravity.CENTER_VERTICAL
                    tv.text = str[index]
                    tv.setTextColor(Color.parseColor("#3F3F3F"))
                    tv.layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    it.addView(tv)
                }
                // Select this option's radio icon and clear all the others
                it.setOnClickListener {
                    // Walks the first str.size children of report_details as the rows, in order.
                    // For example, tapping the third row clears all eight icons and then selects
                    // only that row's icon.
                    for (i in str.indices) {
                        findViewById<AutoNewLineLayout>(R.id.report_details).getChildAt(i).also { view ->
                            (view as LinearLayout).getChildAt(0).isSelected = false
                        }
                    }
                    (it as LinearLayout).getChildAt(0).isSelected = true
                    currentIndex = index
                    // Once any row is picked, the button stays selected, because a choice can be
                    // changed but not cleared.
                    findViewById<Button>(R.id.btn_commit_report).isSelected = true
                }
            }.let {
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).also { lp ->
                    lp.width = resources.getDimension(R.dimen.dp_90).toInt()
                    // Each row is a fixed 90dp by 19dp cell that AutoNewLineLayout places into
                    // lines.
                    lp.height = resources.getDimension(R.dimen.dp_19).toInt()
                }.let { lp ->
                    findViewById<AutoNewLineLayout>(R.id.report_details).addView(it, lp)
                }
            }
        }

        findViewById<Button>(R.id.btn_commit_report).setOnClickListener {
            if (currentIndex != -1) {
                // Sends the label string rather than its index.
                anotherPresenter.reportTalk(
                    targetId, targetType, reportUserId, reportedUserId, str[currentIndex]
                )
            } else {
                toast("请选择举报内容")
            }
        }
    }

    override fun success(type: Int, data: Any) {
        // Only type 10308 is handled; any other type code does nothing.
        when (type) {
            10308 -> (data as GeneralWrapper).let {
                toast("举报成功")
                finish()
            }
        }
    }

    /**
     * Failures give no feedback, so the screen stays open with the selection kept.
     */
    override fun error(type: Int, data: Any) {
    }

    override fun parseIntent() {
        super.parseIntent()
        targetId = intent.getIntExtra("targetId", 0)
        targetType = intent.getIntExtra("targetType", 0)
        reportUserId = intent.getIntExtra("reportUserId", 0)
        reportedUserId = intent.getIntExtra("reportedUserId", 0)
    }

    override fun onStateChange(state: State) {
    }
}
