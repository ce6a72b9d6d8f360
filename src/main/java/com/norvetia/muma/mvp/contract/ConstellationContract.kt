/*
 * Declares the MVP contract for the constellation and tarot screens: a View that adds nothing to
 * IBaseView, a Presenter bound to that View through IPresenter, and integer codes from 10201 to
 * 10210 in the companion object.
 */
package com.norvetia.muma.mvp.contract

import com.norvetia.muma.base.IBaseView
import com.norvetia.muma.base.IPresenter

interface ConstellationContract {
    interface View : IBaseView

    /**
     * Every method returns Unit, so results cannot come back to the caller as return values.
     */
    interface Presenter : IPresenter<View>{
        fun showScore(id: Int,horoscope: String)
        fun showFate(horoscope: String)
        fun showFateSentence(userId: Int,itemCode: String)
        fun showFateTaboo(userId: Int,itemCode: String)
        fun showFateBaby(userId: Int,horoscope: String)
        fun getUserTarotList(userId: Int, pageNum: Int, pageSize: Int)

        fun getQuestionAllTypes()//获取所有类型
        fun getQuestionList(questionType: Int,pageNum: Int, pageSize: Int)

        fun getTarotMode(tarotArrayId: Int)

        fun getTarotModeTopic()
    }

    /**
     * The ten codes are unique within this block but are not declared in numeric order, since
     * 10201 comes after 10202.
     */
    companion object {

        // 今日运势
        const val TYPE_SHOW_FATE = 10202
        //星座-好运签
        const val TYPE_SHOW_SCORE = 10201
        //星座-塔罗牌句子解释
        const val TYPE_SHOW_FATE_SENTENCE= 10203
        //星座-塔罗牌解释
        const val TYPE_SHOW_FATE_TABOO= 10204
        //星座-塔罗牌解释宝宝
        const val TYPE_SHOW_FATE_BABY= 10205
        //获取用户塔罗列表
        const val TYPE_GET_USER_TAROT_LIST= 10206

        //获取所有类型
        const val TYPE_GET_TAROT_DIVINATION_QUESTION_TYPES= 10207
        //获取具体类型问题
        const val TYPE_GET_TAROT_DIVINATION_QUESTION_LIST= 10208

        const val TYPE_GET_TAROT_MODE= 10209

        const val TYPE_GET_TAROT_MODE_TOPIC= 10210
    }
}
