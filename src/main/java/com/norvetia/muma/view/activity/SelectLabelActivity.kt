/*
 * Screen for picking up to `maxTags` (six) tags, grouped by a profession code, and handing the
 * picked list back to the caller. `start` sends the profession and the current tags as extras, and
 * `parseIntent` loads them into `selectTags`. `onResume` asks `UserPresenter` for the tag groups,
 * and a `success` callback of type 10004 draws them. Tapping a group tag adds it to `selectTags`,
 * tapping a picked tag removes it, and each change redraws the picked row through
 * `resetSelectTag`. Confirm returns `selectTags` under the extra "tags".
 */
package com.norvetia.muma.view.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.widget.LinearLayout
import android.widget.TextView
import com.telradex.base.reduce.State
import com.norvetia.muma.R
import com.norvetia.muma.base.BaseActivity
import com.norvetia.muma.base.IBaseView
import com.norvetia.muma.extension.dp2px
import com.norvetia.muma.extension.toast
import com.norvetia.muma.mvp.contract.UserContract
import com.norvetia.muma.mvp.model.SelectLabelWrapper
import com.norvetia.muma.mvp.presenter.UserPresenter
import com.norvetia.uilibrary.AutoNewLineLayout
import com.norvetia.uilibrary.toolbar.CommonToolBar
import java.io.Serializable

class SelectLabelActivity:BaseActivity(), UserContract.View {
    override fun error(type: Int, data: Any) {

    }

    /**
     * Only type 10004 is handled, and its data is cast straight to a list of groups; every other
     * type is ignored.
     */
    override fun success(type: Int, data: Any) {
         when(type){
            10004->{
                bindTagGroups(data as MutableList<SelectLabelWrapper.Groups>)
            }
        }
    }

    override fun getLayoutId(): Int {
        return  R.layout.activity_select_label
    }
    private val userPresenter by lazy {  UserPresenter()}
    /**
     * Starts at 1 and is replaced by the parsed "profession" extra.
     */
    private var profession=1
    /**
     * Shared by every path: filled from the intent, changed by tag taps, drawn by `resetSelectTag`
     * and returned on confirm.
     */
    val selectTags = mutableListOf<SelectLabelWrapper.Groups.Tag>()
    override fun initViews() {
        findViewById<CommonToolBar>(R.id.ctb).let {
            it.setTitle("个性标签",16f)
            it.setTextColor(Color.parseColor("#040404"))
            it.addLeftIcon(1, R.drawable.icon_left_back, 11,20){
                finish()
            }
        }
        findViewById<TextView>(R.id.tv_add_label_tip).let {
            it.text="还可以添加 $maxTags 个"
        }
        // Draws whatever `selectTags` already holds, and replaces the tip text set just above with
        // a count based on the list's size.
        resetSelectTag();


        userPresenter.attachView(this)
        addClickEvent()

    }

    private fun addClickEvent(){
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            // The caller gets the whole list as one Serializable extra under "tags".
            setResult(Activity.RESULT_OK, Intent().apply {
                putExtra("tags",selectTags as Serializable)
            })
            finish()
        }
    }

    override fun parseIntent() {
        super.parseIntent()
        var identify=intent.getStringExtra("profession")
        // The extra must be an integer string, or `toInt` throws `NumberFormatException`.
        this.profession=identify.toInt()
        selectTags.clear()
        this.selectTags.addAll(intent.getSerializableExtra("selectTag") as List<SelectLabelWrapper.Groups.Tag>)

    }

    companion object {
        /**
         * The keys "profession" and "selectTag" must match the ones `parseIntent` reads.
         */
        fun start(context: Activity,requestCode:Int, identify:String,tags:List<SelectLabelWrapper.Groups.Tag>){
            val intent=Intent(context,SelectLabelActivity::class.java)
            intent.putExtra("profession",identify)
            intent.putExtra("selectTag",tags as Serializable)
            context.startActivityForResult(intent,requestCode)
        }
    }

    override fun onStateChange(state: State) {

    }

    override  fun onResume() {
        super.onResume()
        // This runs on every resume, so the group list is fetched and redrawn each time the screen
        // returns.
        userPresenter.getTagsLists(profession.toString())
    }
    private fun bindTagGroups(groupList: MutableList<SelectLabelWrapper.Groups>) {
        // onResume loads the groups again each time the screen comes back: they replace what is shown.
        findViewById<LinearLayout>(R.id.ll_label_container).removeAllViews()
        groupList.forEach { group ->
            findViewById<LinearLayout>(R.id.ll_label_container).addView(TextView(this).apply {
                text=group.name
                textSize=14f
                setTextColor(Color.parseColor("#020202"))
                paint.isFakeBoldText=true
                setPadding(0,dp2px(30),0,dp2px(17))
            })
            val autoNewLineLayout= AutoNewLineLayout(this@SelectLabelActivity).also {autoNewLineLayout->
                autoNewLineLayout.setMargin(dp2px(17),dp2px(10))
            }
            group.tags.forEach { tag->
                autoNewLineLayout.addView(TextView(this@SelectLabelActivity).apply {
                    text=tag.name
                    textSize=12f
                    setTextColor(Color.BLACK)
                    setPadding(dp2px(13),dp2px(4),dp2px(13),dp2px(4))
                    setBackgroundResource(R.drawable.icon_bg_corner_11_f8f4f4)
                    // A tag whose name is already picked only shows a toast. Otherwise it is added
                    // while fewer than six are picked; with six picked, the limit toast shows
                    // instead.
                    setOnClickListener {
                        if(judgeExistTag(tag)){
                            context.toast("标签已选择");
                        }else if(selectTags.size<maxTags){
                            selectTags.add(tag)
                            resetSelectTag()
                        }else{
                            context.toast("最多添加${maxTags}个标签");
                        }

                    }
                })
            }
            findViewById<LinearLayout>(R.id.ll_label_container).addView(autoNewLineLayout)

        }

    }
    val maxTags=6;
    /**
     * Matches by name rather than by object, so a same-named tag from another group also counts as
     * picked. The loop scans the whole list without stopping early.
     */
    fun judgeExistTag(tag:SelectLabelWrapper.Groups.Tag):Boolean{
        var result=false;
        selectTags.forEach {
            if(it.name.equals(tag.name)){
                result=true;
            }
        }
        return result;
    }
    /**
     * Rebuilds the picked-tag row from scratch, so the row always mirrors `selectTags`.
     */
    fun resetSelectTag(){
        if(findViewById<AutoNewLineLayout>(R.id.auto_user_label).childCount>0){
            findViewById<AutoNewLineLayout>(R.id.auto_user_label).removeAllViews()
        }
        selectTags.forEach { tag->
            findViewById<AutoNewLineLayout>(R.id.auto_user_label).addView(TextView(this@SelectLabelActivity).apply {
                text=tag.name+" X"
                textSize=12f
                setTextColor(Color.WHITE)
                setPadding(dp2px(13),dp2px(4),dp2px(10),dp2px(4))
                setBackgroundResource(R.drawable.icon_bg_corner_11_ff9a94)
                setOnClickListener {
                    // Removes the tag captured for this chip, then redraws the row and the tip.
                    selectTags.remove(tag)
                    resetSelectTag()
                }
            })

        }
        // With 2 tags picked, the tip reads "还可以添加 4 个"; with 6 picked, it switches to "已添加 6 个".
        if(selectTags.size<maxTags){
            findViewById<TextView>(R.id.tv_add_label_tip).let {
                it.text="还可以添加 ${maxTags-selectTags.size} 个"
            }
        }else{
            findViewById<TextView>(R.id.tv_add_label_tip).let {
                it.text="已添加 $maxTags 个 "
            }
        }
    }
}
