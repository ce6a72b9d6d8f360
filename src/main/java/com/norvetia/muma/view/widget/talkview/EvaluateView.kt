/*
 * Builds the list of replies under a comment: one styled TextView per reply and a "view more"
 * link. A caller constructs the view and then calls create, which fills the inflated child layout
 * through initView and then attaches it. Direct comments show a clickable sender name. Replies go
 * through dealEvaluateText, which makes both user names clickable. A click on a name opens
 * AnotherMCircleActivity for that user's id, and the remaining text is drawn grey.
 */
package com.norvetia.muma.view.widget.talkview

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.norvetia.muma.R
import com.norvetia.muma.extension.dp2px
import com.norvetia.muma.extension.shouldVisible
import com.norvetia.muma.mvp.model.ReplyInfo
import com.norvetia.muma.view.activity.AnotherMCircleActivity
import com.norvetia.uilibrary.NoLineClickSpan

/**
 *  Description : 言论的评论回复列表UI
 */
class EvaluateView @JvmOverloads constructor(context : Context?, attrs : AttributeSet? = null, defStyleAttr : Int = 0) : LinearLayout(context, attrs, defStyleAttr){

    /**
     * Inflated without attaching to this view, so initView can fill it first and create can add it
     * afterwards.
     */
    private val view = LayoutInflater.from(context!!).inflate(R.layout.item_sub_evaluate, this, false)

    private fun initView(replys : List<ReplyInfo>, replySum: Int, clickListener : () -> Unit) {

        with(view.findViewById<TextView>(R.id.tv_look_more_evaluate)) {
            // The link shows the total reply count and is visible only when there are more than
            // two replies; for example, a replySum of 3 shows "查看3条评论 >>".
            text = "查看" + replySum + "条评论 >>"
            shouldVisible(replySum > 2)
            setOnClickListener { clickListener() }
        }

        val evaluateReply = view.findViewById<LinearLayout>(R.id.evaluate_reply)
        // A single LayoutParams with a 6dp top margin is shared by every reply TextView added
        // below.
        val layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.setMargins(0, context.dp2px(6), 0, 0)

        for (info in replys) {
            // Empty content falls back to a placeholder by message type: 1 = voice, 2 = image
            val strEdit = if (info.content.isEmpty()) when (info.type) {
                1 -> "[语音]"
                2 -> "[图片]"
                else -> ""
            } else info.content

            // replyType 1: direct comment, otherwise a reply to another user
            if (info.replyType == 1) {
                val subEvaluate = TextView(context)
                // The first two spans cover the nickname plus the colon (length + 1). For a
                // nickname "Ann" that is indices 0 to 4, "Ann:", which opens the sender's profile
                // when tapped.
                val str = SpannableString(info.fromNickName + ": " + strEdit)
                str.setSpan(object : NoLineClickSpan() {
                    override fun onClick(widget: View) = AnotherMCircleActivity.start(subEvaluate.context, info.fromUid)
                }, 0, info.fromNickName.length + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                // This UnderlineSpan subclass only sets the link colour and turns the underline
                // off, so the name looks coloured rather than underlined.
                str.setSpan(object : UnderlineSpan() {
                    override fun updateDrawState(ds: TextPaint) {
                        ds.color = Color.parseColor("#6D8AE6")
                        ds.isUnderlineText = false
                    }
                }, 0, info.fromNickName.length + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                // Grey starts at the space after the colon and runs to the end, covering the
                // message text.
                str.setSpan(ForegroundColorSpan(Color.parseColor("#8F8E8E")),
                        info.fromNickName.length + 1, str.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                subEvaluate.text = str
                subEvaluate.setLineSpacing(subEvaluate.context.dp2px(2).toFloat(), 1f)
                subEvaluate.textSize = 13f
                // Without LinkMovementMethod the clickable spans would not receive taps.
                subEvaluate.movementMethod = LinkMovementMethod.getInstance()
                evaluateReply.addView(subEvaluate, layoutParams)
            } else {
                val subEvaluate = TextView(context)
                // The text shown is the sender, then "  回复  ", then the recipient with a colon,
                // then the message. The first click lambda opens fromUid and the second opens
                // toUid.
                val spannableString = dealEvaluateText(info.fromNickName, info.toNickName + ":", "  回复  ", " " + strEdit, "#6D8AE6", "#8F8E8E",
                        { AnotherMCircleActivity.start(subEvaluate.context, info.fromUid) }, { AnotherMCircleActivity.start(subEvaluate.context, info.toUid) })
                subEvaluate.text = spannableString
                subEvaluate.setLineSpacing(subEvaluate.context.dp2px(2).toFloat(), 1f)
                subEvaluate.textSize = 13f
                subEvaluate.movementMethod = LinkMovementMethod.getInstance()
                evaluateReply.addView(subEvaluate, layoutParams)
            }
        }
    }

    /**
     * Joins user1 + content + user2 + contentText and places spans at running offsets. For
     * example, with "A" (1 char), "  回复  " (6), "B:" (2) and " hi" (3), the first name covers 0–1,
     * grey covers 1–7, the second name covers 7–9 and grey covers 9–12.
     */
    private fun dealEvaluateText(
            user1: String,
            user2: String,
            content: String,
            contentText: String,
            firstColor: String,
            secondColor: String,
            user1Click: () -> Unit,
            user2Click: () -> Unit) : SpannableString {

        val spannableString = SpannableString(user1 + content + user2 + contentText)
        spannableString.setSpan(object : NoLineClickSpan() {
            override fun onClick(widget: View) {
                user1Click()
            }
        }, 0, user1.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(object : UnderlineSpan() {
            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.parseColor(firstColor)
                ds.isUnderlineText = false
            }
        }, 0, user1.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(ForegroundColorSpan(Color.parseColor(secondColor)),
                user1.length, user1.length + content.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The second clickable name begins right after user1 and content, so its colour and click
        // handler cover only user2.
        spannableString.setSpan(object : NoLineClickSpan() {
            override fun onClick(widget: View) {
                user2Click()
            }
        }, user1.length + content.length, user1.length + content.length + user2.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(object : UnderlineSpan() {
            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.parseColor(firstColor)
                ds.isUnderlineText = false
            }
        }, user1.length + content.length, user1.length + content.length + user2.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(ForegroundColorSpan(Color.parseColor(secondColor)),
                user1.length + content.length + user2.length, user1.length + content.length + user2.length + contentText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        return spannableString
    }

    /**
     * Fills the layout from the reply list, attaches it, and returns this so the call can be
     * chained after construction.
     */
    fun create(it: List<ReplyInfo>, replySum: Int, moreListener: () -> Unit) : EvaluateView {
        initView(it, replySum, moreListener)
        addView(view)
        return this
    }
}
