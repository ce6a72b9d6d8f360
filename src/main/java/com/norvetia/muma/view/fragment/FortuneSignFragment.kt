/*
 * Shows a daily horoscope page for the stored user and lets the user share a card version of it as
 * an image. When the fragment becomes visible, or a CHANGE_USER_INFORMATION string state arrives,
 * it asks UserPresenter for the user's info. The reply comes back through success with code 10008:
 * the horoscope is saved, the sign name and backgrounds are set, and four ConstellationPresenter
 * requests are sent. Their results return through success under other type codes, and each value
 * is written into both the page views and their card copies. initViews must run before sharing,
 * since it creates the lateinit share handler.
 */
package com.norvetia.muma.view.fragment

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.loopeer.shadow.ShadowView
import com.telradex.base.reduce.State
import com.norvetia.muma.R
import com.norvetia.muma.base.BaseFragment
import com.norvetia.muma.base.BaseUIListener
import com.norvetia.muma.extension.getBitmapFromView
import com.norvetia.muma.extension.getDate
import com.norvetia.muma.extension.getWeek
import com.norvetia.muma.extension.displayFromInternet
import com.norvetia.muma.extension.gone
import com.norvetia.muma.extension.shouldVisible
import com.norvetia.muma.extension.visible
import com.norvetia.muma.module.imp.FileImp
import com.norvetia.muma.module.tools.Preferences
import com.norvetia.muma.mvp.contract.ConstellationContract
import com.norvetia.muma.mvp.contract.UserContract
import com.norvetia.muma.mvp.model.BabyWrapper
import com.norvetia.muma.mvp.model.FateTabooWrapper
import com.norvetia.muma.mvp.model.UserSimpleInfoWrapper
import com.norvetia.muma.mvp.presenter.ConstellationPresenter
import com.norvetia.muma.mvp.presenter.UserPresenter
import com.norvetia.muma.redux.state.StringState
import com.norvetia.muma.utils.BitmapUtils
import com.norvetia.muma.utils.ShareUtils
import com.norvetia.muma.view.activity.TarotDivinationActivity
import com.norvetia.muma.view.widget.dialog.ShareDialog
import com.norvetia.uilibrary.BounceScrollView
import com.sina.weibo.sdk.share.WbShareHandler

import java.util.Date

class FortuneSignFragment : BaseFragment(), DialogInterface.OnDismissListener, ConstellationContract.View, UserContract.View {

    private val userPresenter: UserPresenter by lazy { UserPresenter() }
    private val constellationPresenter: ConstellationPresenter by lazy { ConstellationPresenter() }
    /**
     * Assigned and registered in initViews; it is used only by the fifth share option.
     */
    private lateinit var shareHandler: WbShareHandler
    override fun getLayoutRes(): Int = R.layout.fragment_fortune_sign

    override fun onStateChange(state: State) {
        if (state is StringState) renderStringState(state)
    }

    /**
     * Both presenters report here; the type code picks which cast applies to data, and any code
     * not listed is ignored.
     */
    override fun success(type: Int, data: Any) {
        when (type) {
            // The horoscope is persisted before the UI is updated and the constellation requests
            // are fired, so every later request uses this sign.
            10008 -> {
                val userSimpleInfo = data as UserSimpleInfoWrapper.UserSimpleInfo
                Preferences.saveString("key_user_horoscope", userSimpleInfo.horoscope)
                updateShow(userSimpleInfo.horoscope)
                getRequest(userSimpleInfo.horoscope)
            }
            10201 -> {
                data.toString().substring(0, 2)
            }
            10202 -> {
                // Each text is set on the page view and on its card twin, so the shared image
                // matches what is on screen.
                requireView().findViewById<TextView>(R.id.tv_today_fortune_content).text = data.toString()
                requireView().findViewById<TextView>(R.id.tv_today_fortune_content_card).text = data.toString()
            }
            10204 -> {
                data as FateTabooWrapper.FateTaboo
                // A good-for or avoid section is hidden when its content is empty, both on the
                // page and on the card.
                requireView().findViewById<LinearLayout>(R.id.ll_yi).shouldVisible(data.yiContent.isNotEmpty())
                requireView().findViewById<LinearLayout>(R.id.ll_ji).shouldVisible(data.jiContent.isNotEmpty())
                requireView().findViewById<LinearLayout>(R.id.ll_yi_card).shouldVisible(data.yiContent.isNotEmpty())
                requireView().findViewById<LinearLayout>(R.id.ll_ji_card).shouldVisible(data.jiContent.isNotEmpty())
                requireView().findViewById<TextView>(R.id.tv_yi_content).text = data.yiContent
                requireView().findViewById<TextView>(R.id.tv_yi_content_card).text = data.yiContent
                requireView().findViewById<TextView>(R.id.tv_ji_content).text = data.jiContent
                requireView().findViewById<TextView>(R.id.tv_ji_content_card).text = data.jiContent
            }
            10205 -> {
                val babyInfo = data as BabyWrapper.BabyInfo
                updateShowBaby(babyInfo.imageUrl)
            }
        }
    }

    /**
     * Failures from either presenter are dropped, so the views keep whatever they last showed.
     */
    override fun error(type: Int, data: Any) {}

    private fun renderStringState(state: StringState) {
        // Only this state type triggers work; it reloads the user info and with it the whole page.
        when (state.type) {
            "CHANGE_USER_INFORMATION" -> userPresenter.getUserSimple(Preferences.getInt("key_userid", 0) !!)
        }
    }

    override fun initViews(view: View) {
        // 绑定 presenter
        constellationPresenter.attachView(this)
        userPresenter.attachView(this)
        // The bundled font is loaded from assets and applied to both sign-name labels.
        val hyruizhi = Typeface.createFromAsset(context !!.assets, "fonts/HYRuiZhiW.ttf")
        requireView().findViewById<TextView>(R.id.tv_constellation_name).typeface = hyruizhi
        requireView().findViewById<TextView>(R.id.tv_constellation_name_card).typeface = hyruizhi
        // 各个控件点击事件
        addClickEvent()
        // 根据当前日期设置头部的日期和星期
        requireView().findViewById<TextView>(R.id.tv_current_date).text = getDate()
        requireView().findViewById<TextView>(R.id.tv_current_week).text = getWeek()
        requireView().findViewById<TextView>(R.id.tv_current_date_card).text = getDate()
        requireView().findViewById<TextView>(R.id.tv_current_week_card).text = getWeek()
        // Registration happens once here, so the Weibo handler is ready before any share click.
        shareHandler = WbShareHandler(activity)
        shareHandler.registerApp()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Every time the fragment becomes visible, the user info is fetched again, which re-runs
        // the full refresh chain.
        if (isVisibleToUser) {
            userPresenter.getUserSimple(Preferences.getInt("key_userid", 0) !!)
        }
    }

    private fun updateShow(result: String) {
        // Maps a two-character sign name to its display name and an index from 1 to 12, for
        // example "金牛" becomes "金牛座" with index 2. Any other string leaves the name and
        // backgrounds unchanged, although the constellation requests are still sent.
        when (result) {
            "白羊" -> updateShowDetails("$result" + "座", 1)
            "金牛" -> updateShowDetails("$result" + "座", 2)
            "双子" -> updateShowDetails("$result" + "座", 3)
            "巨蟹" -> updateShowDetails("$result" + "座", 4)
            "狮子" -> updateShowDetails("$result" + "座", 5)
            "处女" -> updateShowDetails("$result" + "座", 6)
            "天秤" -> updateShowDetails("$result" + "座", 7)
            "天蝎" -> updateShowDetails("$result" + "座", 8)
            "射手" -> updateShowDetails("$result" + "座", 9)
            "摩羯" -> updateShowDetails("$result" + "座", 10)
            "水瓶" -> updateShowDetails("$result" + "座", 11)
            "双鱼" -> updateShowDetails("$result" + "座", 12)
        }
    }

    /**
     * The index selects the background drawables by name; index 2 resolves "icon_bg_2" for the
     * page and "icon_bg_2_card" for the card.
     */
    private fun updateShowDetails(result: String, index: Int) {
        requireView().findViewById<TextView>(R.id.tv_constellation_name).text = result
        requireView().findViewById<TextView>(R.id.tv_constellation_name_card).text = result
        requireView().findViewById<RelativeLayout>(R.id.rl_no_expand).setBackgroundDrawable(BitmapUtils.drawableIdToBitmap(context, getDrawableId("icon_bg_$index")) as Drawable)
        requireView().findViewById<RelativeLayout>(R.id.rl_expand).setBackgroundDrawable(BitmapUtils.drawableIdToBitmap(context, getDrawableId("icon_bg_${index}_card")) as Drawable)
    }

    private fun updateShowBaby(result: String) {
        requireView().findViewById<ImageView>(R.id.iv_baby_big).displayFromInternet(result)
        requireView().findViewById<ImageView>(R.id.iv_baby_small).displayFromInternet(result)
    }

    /**
     * Looks up a drawable id by its resource name at runtime, so the background names built above
     * must exist in the app's drawables.
     */
    private fun getDrawableId(drawableName: String) = resources.getIdentifier(drawableName, "drawable", activity !!.packageName)

    private fun getRequest(constellation: String) {
        // Three requests send the stored user id, and showFate sends only the sign. The taboo
        // request sends the user identity instead of the sign.
        constellationPresenter.showScore(Preferences.getInt("key_userid", 0) !!, constellation)
        constellationPresenter.showFate(constellation)
        constellationPresenter.showFateBaby(Preferences.getInt("key_userid", 0) !!, constellation)
        constellationPresenter.showFateTaboo(Preferences.getInt("key_userid", 0) !!, Preferences.getUserIdentify())
    }

    private fun addClickEvent() {
        // While the share dialog is open, the card layout is shown and the scroll view is hidden.
        // Passing this as the dismiss listener lets onDismiss undo that.
        requireView().findViewById<LinearLayout>(R.id.ll_share).setOnClickListener {
            requireView().findViewById<ShadowView>(R.id.shadow_layout_card).visible()
            requireView().findViewById<BounceScrollView>(R.id.scrollview).gone()
            val shareUtils = ShareUtils()
            ShareDialog.init(context !!).create({
                // The save action writes the card to the gallery under a timestamped name, so
                // repeated saves do not share a name.
                BitmapUtils.saveBmp2Gallery(activity, requireView().findViewById<RelativeLayout>(R.id.rl_expand).getBitmapFromView(), "muma_share_${Date().time}")
            }, { index ->
                when (index) {
                    0 -> shareUtils.shareWX(1, requireView().findViewById<RelativeLayout>(R.id.rl_expand).getBitmapFromView())
                    1 -> shareUtils.shareWX(0, requireView().findViewById<RelativeLayout>(R.id.rl_expand).getBitmapFromView())
                    2 -> shareUtils.shareQQ(activity as Activity, 6, FileImp.saveBitmapToFile(requireView().findViewById<RelativeLayout>(R.id.rl_expand).getBitmapFromView()), BaseUIListener(context))
                    3 -> shareUtils.shareQQ(activity as Activity, 1, FileImp.saveBitmapToFile(requireView().findViewById<RelativeLayout>(R.id.rl_expand).getBitmapFromView()), BaseUIListener(context))
                    4 -> shareUtils.shareWb(shareHandler, requireView().findViewById<RelativeLayout>(R.id.rl_expand).getBitmapFromView())
                }
            }, {}, this)
        }
        requireView().findViewById<LinearLayout>(R.id.ll_tarot_divination).setOnClickListener {
            TarotDivinationActivity.start(context !!)
        }
    }

    /**
     * Restores the normal page after any dismissal of the share dialog, whether or not anything
     * was shared.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        requireView().findViewById<ShadowView>(R.id.shadow_layout_card).gone()
        requireView().findViewById<BounceScrollView>(R.id.scrollview).visible()
    }
}
