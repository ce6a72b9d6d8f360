/*
 * Shows a four-page introduction in a ViewPager and sends the user onward when they finish. Each
 * page selection calls notifyChange, which sets the title and description on the first three
 * pages. On the last page it hides the description and indicator and shows the two enter controls
 * instead. Both enter controls record show_guide as 1 in Preferences, open the next screen and
 * then close this one.
 */
package com.norvetia.muma.view.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.support.v4.view.ViewPager
import com.telradex.base.reduce.State
import com.norvetia.muma.R
import com.norvetia.muma.base.BaseActivity
import com.norvetia.muma.extension.gone
import com.norvetia.muma.extension.visible
import com.norvetia.muma.module.tools.Preferences
import com.norvetia.muma.view.adapter.GuideAdapter
import kotlinx.android.synthetic.main.activity_guide.*

//Guide
class GuideActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, GuideActivity::class.java))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_guide
    }

    override fun onStateChange(state: State) {

    }

    override fun initViews() {

        // The custom font is loaded from assets each time the screen starts and is applied only to
        // the title.
        val typeface = Typeface.createFromAsset(assets, "fonts/HYRuiZhiW.ttf")
        tv_guide_name.typeface = typeface

        tv_guide_name.setTextColor(Color.parseColor("#FF7A80"))

        //view pager
        val adapter = GuideAdapter(listOf(R.drawable.icon_guide1, R.drawable.icon_guide2, R.drawable.icon_guide3, R.drawable.icon_guide4))
        // The four drawables set the page count, and notifyChange's positions 0 to 3 depend on
        // that count.
        view_pager_guide.adapter = adapter
        view_pager_guide.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                notifyChange(position)
            }
        })

        // The listener reacts only to page changes, so the first page's texts are set here by
        // hand.
        notifyChange(0)

        //操作button
        btn_enter.setOnClickListener {
            //enter app
            Preferences.saveInt("show_guide", 1)
            //首先判断是否登录了
            val token = Preferences.getToken()
            // A missing or empty token sends the user to login; any other token goes straight to
            // the main screen.
            if (token == null || token.isEmpty())
                LoginActivity.start(this)
            else MainActivity.start(this)
            finish()
        }

        // Unlike btn_enter, this path skips the token check and always opens the main screen.
        tv_enter.setOnClickListener {
            Preferences.saveInt("show_guide", 1)
            MainActivity.start(this)
            finish()
        }
    }


    private fun notifyChange(position: Int) {

        // Position 3 is the last of the four images.
        if (position == 3) {
            visible(btn_enter)
            visible(tv_enter)
            gone(tv_guide_desc)
            gone(view_pager_indicator)

            tv_guide_name.text = "开启木马之旅"
        } else {
            gone(btn_enter)
            gone(tv_enter)
            visible(tv_guide_desc)
            visible(view_pager_indicator)

            // The indicator gets position + 1 and 3, so page 0 passes 1 and page 2 passes 3;
            // because the indicator is hidden on page 3, only the first three pages reach this
            // call.
            view_pager_indicator.setData(position + 1, 3)

            when (position) {
                0 -> {
                    tv_guide_name.text = "每日一签"
                    tv_guide_desc.text = "预测，生活充满期待"
                }
                1 -> {
                    tv_guide_name.text = "占卜广场"
                    tv_guide_desc.text = "解惑，打卡每个阶段"
                }
                2 -> {
                    tv_guide_name.text = "心情随录"
                    tv_guide_desc.text = "释放，记录标记生活"
                }
            }
        }

    }
}
