/*
 * A tarot question screen that loads question categories through ConstellationPresenter and shows
 * them as tappable TextViews in auto_user_label. Choosing a category records its ids and calls
 * getTarotMode; the 10209 result fills exts and enables the question field. The start button
 * checks that exts is filled and the question is non-empty, then sends a JSON payload to
 * H5Activity. The presenter is attached in initViews before any request is made and detached in
 * onDestroy.
 */
package com.norvetia.muma.view.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import com.telradex.base.reduce.State
import com.norvetia.muma.R
import com.norvetia.muma.base.BaseActivity
import com.norvetia.muma.extension.dealDoubleText
import com.norvetia.muma.extension.setFocus
import com.norvetia.muma.extension.toast
import com.norvetia.muma.mvp.contract.ConstellationContract
import com.norvetia.muma.mvp.model.TarotDivinationQuestionTypeWrapper
import com.norvetia.muma.mvp.presenter.ConstellationPresenter
import com.norvetia.muma.view.activity.general.H5Activity
import kotlinx.android.synthetic.main.activity_custom_tarot_divination_question.*
import org.json.JSONArray
import org.json.JSONObject

/**
塔罗-提问
 */
class CustomTarotDivinationQuestionActivity : BaseActivity(), ConstellationContract.View {

    /**
     * indexId and tarotArrayId hold the chosen category's id and tarotArrayId, and both go into
     * the payload as strings.
     */
    var indexId: Int = 0
    var tarotArrayId = 0
    /**
     * -1 means no category is preselected when the list first renders; a tap stores its position
     * here.
     */
    var defaultIndex = -1
    /**
     * This stays empty until the 10209 result for the selected category arrives; tapping a
     * category empties it again. The start button refuses to continue while it is empty.
     */
    private var exts = JSONArray()

    companion object {

        fun start(context: Context) {
            val intent = Intent(context, CustomTarotDivinationQuestionActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onStateChange(state: State) {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_custom_tarot_divination_question
    }

    internal val constellationPresenter by lazy {
        ConstellationPresenter()
    }

    /**
     * Results are routed by request code: 10207 carries the category list and 10209 the mode data
     * for one category.
     */
    override fun success(type: Int, data: Any) {
        when (type) {
            10207 -> {
                data as List<TarotDivinationQuestionTypeWrapper.TarotDivinationQuestionType>
                renderDivinationQuestionType(data)
            }

            10209 -> {
                data as List<*>
                // The list is serialized to JSON text with Gson and parsed back, so it can be
                // nested as an array inside the payload's JSONObject.
                exts = JSONArray(Gson().toJson(data))
                //强制获取焦点
                edit_content.setFocus(true)
                // Typing is allowed only once a category's mode data has arrived, which keeps the
                // field and the exts check in step.
                edit_content.isFocusableInTouchMode = true
            }
        }
    }

    override fun error(type: Int, data: Any) {

    }

    override fun initViews() {

        //强制取消焦点
        edit_content.setFocus(false)
        // The field stays locked until the first 10209 result arrives.
        edit_content.isFocusableInTouchMode = false
        constellationPresenter.attachView(this)

        ctb.setTitle("提问", 16f)
        ctb.addLeftIcon(1, R.drawable.icon_left_back, 11, 20) {
            finish()
        }

        tv_title1.text = tv_title1.text.toString().dealDoubleText(7, "#ABABAB", "#FF7B80") {

        }

        tv_title2.text = tv_title2.text.toString().dealDoubleText(10, "#ABABAB", "#FF7B80") {

        }

        //分类塔罗占卜题型
        constellationPresenter.getQuestionAllTypes()

        tv_start_divination.setOnClickListener {

            val editContent = edit_content.text.toString()

            // The category is checked before the text, so with neither one given, only the
            // category prompt is shown.
            if (exts.length() == 0) {
                toast("请选择问题类别")
                return@setOnClickListener
            }

            if (editContent.isEmpty()) {
                toast("请输入您想要问的问题")
                return@setOnClickListener
            }

            // With content "hi", tarotArrayId 3 and indexId 5, the result is
            // {"content":"hi","tarotArrayId":"3","exts":[...],"questionType":"5"}.
            val rootObject = JSONObject()
            rootObject.put("content", edit_content.text.toString())
            rootObject.put("tarotArrayId", tarotArrayId.toString())
            rootObject.put("exts", exts)
            rootObject.put("questionType", indexId.toString())
            val jsonStr = rootObject.toString()

            H5Activity.start(this, "", jsonStr, false)

        }
    }

    private fun renderDivinationQuestionType(list: List<TarotDivinationQuestionTypeWrapper.TarotDivinationQuestionType>) {
        // Clearing first keeps child positions 0 to listSize-1 aligned with list positions, which
        // the click loop relies on.
        auto_user_label.removeAllViews()
        val listSize = list.size
        for (i in 0 until listSize) {
            val layout = auto_user_label
            val item = TextView(this)
            item.gravity = Gravity.CENTER
            item.text = list[i].name
            item.textSize = 16f
            item.setBackgroundResource(R.drawable.icon_divination_question_type_selector)
            // With defaultIndex at -1, nothing starts selected, so no getTarotMode call is made on
            // the first render.
            item.isSelected = i == defaultIndex
            item.setTextColor(if (item.isSelected) Color.WHITE else Color.BLACK)

            if (item.isSelected) {
                indexId = list[i].id
                tarotArrayId = list[i].tarotArrayId
                constellationPresenter.getTarotMode(tarotArrayId)
            }

            item.setOnClickListener {
                // The cast assumes every child is one of the TextViews added in this loop.
                for (j in 0 until listSize) {

                    val childView = auto_user_label.getChildAt(j) as TextView
                    childView.setTextColor(Color.BLACK)

                    val childViewSelected = auto_user_label.getChildAt(j) as TextView
                    childViewSelected.isSelected = false
                }

                item.isSelected = true
                item.setTextColor(Color.WHITE)

                defaultIndex = i
                // Emptying exts blocks the start button until the 10209 result for this category
                // arrives.
                exts = JSONArray()
                indexId = list[i].id
                tarotArrayId = list[i].tarotArrayId

                constellationPresenter.getTarotMode(tarotArrayId)
            }

            val lp = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // The fixed size from the dimen resources overrides the WRAP_CONTENT values passed to
            // the constructor.
            lp.width = resources.getDimension(R.dimen.dp_108).toInt()
            lp.height = resources.getDimension(R.dimen.dp_52).toInt()

            layout.addView(item, lp)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This pairs with the attachView call in initViews.
        constellationPresenter.detachView()
    }
}
