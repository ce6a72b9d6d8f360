/*
 * A two-option picker screen whose rows, ll_select_man and ll_select_women, toggle which of the
 * paired text and indicator views are selected, with the field index recording the current choice.
 * initViews sets up the back icon and page flag, preselects the first row and then installs the
 * click listeners; the start function opens it from any Context.
 */
package com.norvetia.muma.view.activity

import android.content.Context
import android.content.Intent
import com.telradex.base.reduce.State
import com.norvetia.muma.R
import com.norvetia.muma.base.BaseActivity
import com.norvetia.muma.extension.dealDoubleText
import kotlinx.android.synthetic.main.activity_complete_info_for_sex.*

class CompleteInfoForSex : BaseActivity() {

    companion object {

        fun start(context: Context) {
            val intent = Intent(context, CompleteInfoForSex::class.java)
            context.startActivity(intent)
        }
    }

    // 1 means the man row is selected and 2 the women row; it starts at 1 to match the selection
    // set in initViews.
    private var index = 1

    override fun onStateChange(state: State) {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_complete_info_for_sex
    }

    override fun initViews() {

        ctb.addLeftIcon(1, R.drawable.icon_left_back, 11, 20) {
            finish()
        }

        tv_page_flag.text = "1/4".dealDoubleText(1, "#FF7A80", "#020202") {

        }

        tv_text_man.isSelected = true
        tv_text_women.isSelected = false
        indicator_man.isSelected = true
        indicator_women.isSelected = false

        addClickListener()
    }

    private fun addClickListener() {
        ll_select_man.setOnClickListener {
            // Tapping the row that is already chosen changes nothing, so text and indicator
            // selection always flip together with index.
            if (index != 1) {
                tv_text_man.isSelected = true
                indicator_man.isSelected = true
                tv_text_women.isSelected = false
                indicator_women.isSelected = false
                index = 1
            }
        }

        ll_select_women.setOnClickListener {
            // Compares against 1 rather than 2, so any value other than 1 counts as the women row
            // already being chosen.
            if (index == 1) {
                tv_text_man.isSelected = false
                indicator_man.isSelected = false
                tv_text_women.isSelected = true
                indicator_women.isSelected = true
                index = 2
            }
        }

        tv_confirm.setOnClickListener {
        }
    }
}
