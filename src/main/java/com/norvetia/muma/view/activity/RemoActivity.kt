/*
 * Shows a daily memo screen with the current year, date and week, a randomly picked background
 * image, a fate sentence and "yi"/"ji" lists, and lets the user share a snapshot of it. initViews
 * sets up the Weibo share handler, picks the image index, fills the dates and asks the presenter
 * for the sentence and lists, which come back through success keyed by a type code. Tapping share
 * switches the layout into share mode and opens ShareDialog, and onDismiss switches it back.
 * shareHandler and random are only set in initViews, so it must run before any share click or
 * image lookup.
 */
package com.norvetia.muma.view.activity

import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.Drawable
import com.telradex.base.reduce.State
import com.norvetia.muma.R
import com.norvetia.muma.base.App
import com.norvetia.muma.base.BaseActivity
import com.norvetia.muma.base.BaseUIListener
import com.norvetia.muma.extension.currentDate
import com.norvetia.muma.extension.currentWeek
import com.norvetia.muma.extension.currentYear
import com.norvetia.muma.extension.getBitmapFromView
import com.norvetia.muma.extension.gone
import com.norvetia.muma.extension.shouldVisible
import com.norvetia.muma.extension.visible
import com.norvetia.muma.module.imp.FileImp
import com.norvetia.muma.module.tools.Preferences
import com.norvetia.muma.mvp.contract.ConstellationContract
import com.norvetia.muma.mvp.model.FateTabooWrapper
import com.norvetia.muma.mvp.presenter.ConstellationPresenter
import com.norvetia.muma.utils.BitmapUtils
import com.norvetia.muma.utils.ShareUtils
import com.norvetia.muma.view.widget.dialog.ShareDialog
import com.norvetia.uilibrary.DisplayManager
import com.sina.weibo.sdk.share.WbShareHandler
import kotlinx.android.synthetic.main.activity_memo.*
import java.util.Date

class RemoActivity : BaseActivity(), DialogInterface.OnDismissListener, ConstellationContract.View {

    private val constellationPresenter by lazy {
        ConstellationPresenter()
    }

    override fun onStateChange(state: State) {

    }

    override fun success(type: Int, data: Any) {
        // Type codes other than these two are ignored; for 10204 a data object that is not a
        // FateTaboo throws ClassCastException.
        when (type) {
            10203 -> {
                tv_mumo_desc.text = data.toString()
            }
            10204 -> {
                data as FateTabooWrapper.FateTaboo
                ll_yi.shouldVisible(data.yiContent.isNotEmpty())
                ll_ji.shouldVisible(data.jiContent.isNotEmpty())
                // The divider is shown only when both lists have content.
                divide.shouldVisible(data.yiContent.isNotEmpty() && data.jiContent.isNotEmpty())
                tv_yi.text = data.yiContent
                tv_ji.text = data.jiContent
            }
        }
    }

    override fun error(type: Int, data: Any) {
    }

    override fun getLayoutId(): Int = R.layout.activity_memo

    override fun initViews() {
        shareHandler = WbShareHandler(this)
        shareHandler.registerApp()
        // The result is 0 to size, so 0 to 21; bumping 0 to 1 leaves 1 to 21. For example, 0.99 *
        // 22 = 21.78 gives 21, which getId then turns into 20.
        random = (Math.random() * (size + 1)).toInt()
        if (random == 0) {
            random++
        }

        iv_memo.setBackgroundDrawable(BitmapUtils.drawableIdToBitmap(this, getId("icon_day_big")) as Drawable)

        tv_year.text = currentYear
        tv_date.text = currentDate
        tv_week.text = currentWeek
        addClickEvent()
        // The view is attached before both requests so their results can reach success.
        constellationPresenter.attachView(this)
        // The !! throws if Preferences returns null for the user id.
        constellationPresenter.showFateSentence(Preferences.getInt("key_userid", 0)!!, Preferences.userIdentify)
        constellationPresenter.showFateTaboo(Preferences.getInt("key_userid", 0)!!, Preferences.userIdentify)
    }

    /**
     * Bounds both the random range in initViews and the clamp in getId.
     */
    var size = 21
    private var random = 0

    // Builds the drawable name from the prefix and the random index; an index equal to size uses size - 1
    internal fun getId(str: String): Int {
        // Since random is never 0 after initViews, the suffix is always between 1 and 20.
        return getDrawableId(str + if (random == size) {
            random - 1
        } else {
            random
        })
    }

    private fun getDrawableId(drawableName: String): Int {
        return resources.getIdentifier(drawableName, "drawable", packageName)
    }

    private fun addClickEvent() {
        iv_back.setOnClickListener {
            finish()
        }
        ll_share_memo.setOnClickListener {
            // Hides the back button and decorations and shows tv_at and iv_code, so the bitmap
            // taken from rl_share holds only the share layout.
            iv_66.gone()
            iv_back.gone()
            tv_at.visible()
            iv_code.visible()
            margin_left.gone()
            // The dp_259 height is used only at densities 2, 2.625 and 3.5, and dp_279 at every
            // other density.
            rl_memo_bg.layoutParams.height = if (DisplayManager.getDensity() == 2f || DisplayManager.getDensity() == 2.625f || DisplayManager.getDensity() == 3.5f) {
                resources.getDimension(R.dimen.dp_259).toInt()
            } else {
                resources.getDimension(R.dimen.dp_279).toInt()
            }
            iv_memo.setBackgroundDrawable(BitmapUtils.drawableIdToBitmap(this, getId("icon_day_small")) as Drawable)
            val shareUtils = ShareUtils()
            ShareDialog.init(this).create({
                // 保存至本地
                BitmapUtils.saveBmp2Gallery(this, rl_share.getBitmapFromView(), "muma_share_" + Date().time)
            }, {
                // Index 0 passes 1 to shareWX and index 1 passes 0; the QQ options first write the
                // bitmap to a file, and any other index does nothing.
                when (it) {
                // 微信
                    0 -> shareUtils.shareWX(1, rl_share.getBitmapFromView())
                // 微信
                    1 -> shareUtils.shareWX(0, rl_share.getBitmapFromView())
                // QQ
                    2 -> shareUtils.shareQQ(this, 6, FileImp.saveBitmapToFile(rl_share.getBitmapFromView()), BaseUIListener(this))
                // QQ
                    3 -> shareUtils.shareQQ(this, 1, FileImp.saveBitmapToFile(rl_share.getBitmapFromView()), BaseUIListener(this))
                // 微博
                    4 -> shareUtils.shareWb(shareHandler, rl_share.getBitmapFromView())
                    else -> {
                    }
                }
            }, {

            }, this)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes the result on to App.tencent; the !! throws if it is null.
        App.tencent!!.onActivityResult(requestCode, resultCode, data)
    }


    /**
     * Assigned only in initViews and used by the Weibo share option.
     */
    private lateinit var shareHandler: WbShareHandler
    /**
     * Reverses the share-mode view changes and restores the large image; the height follows the
     * same density rule as the share click.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        rl_memo_bg.layoutParams.height = if (DisplayManager.getDensity() == 2f || DisplayManager.getDensity() == 2.625f || DisplayManager.getDensity() == 3.5f) {
            resources.getDimension(R.dimen.dp_259).toInt()
        } else {
            resources.getDimension(R.dimen.dp_279).toInt()
        }
        iv_66.visible()
        iv_back.visible()
        tv_at.gone()
        iv_code.gone()
        margin_left.visible()
        iv_memo.setBackgroundDrawable(BitmapUtils.drawableIdToBitmap(this, getId("icon_day_big")) as Drawable)
    }

    override fun finish() {
        super.finish()
        // Runs after super.finish so the exit uses remo_out with no enter animation.
        overridePendingTransition(0, R.anim.remo_out)
    }

}
