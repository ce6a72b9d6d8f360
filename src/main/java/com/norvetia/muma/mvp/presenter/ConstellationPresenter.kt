/*
 * Passes each constellation, fate, tarot and question request from the view to a lazily created
 * ConstellationModel and sends the reply back to the view. Every method takes the same path: the
 * model's observable goes through dealObservable with the view, generalAnalysisResponse checks the
 * response code, and its success branch hands the response data to view.success. Besides the
 * inherited view, the model is the only state, so the methods can be called in any order.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.base.BasePresenter
import com.norvetia.muma.extension.dealObservable
import com.norvetia.muma.extension.generalAnalysisResponse
import com.norvetia.muma.mvp.contract.ConstellationContract
import com.norvetia.muma.mvp.model.ConstellationModel

// Each request reports its data to the view under its own result code (10201..10210).
class ConstellationPresenter : BasePresenter<ConstellationContract.View>(), ConstellationContract.Presenter {
    /**
     * The model is built by the first request and then reused by every later one; Kotlin's default
     * lazy is synchronized, so concurrent first calls still share one instance.
     */
    private val constellationModel: ConstellationModel by lazy {
        ConstellationModel()
    }

    override fun showScore(id: Int, horoscope: String) {
        constellationModel.showScore(id, horoscope).dealObservable(view) {
            // The safe call skips delivery if no view is attached when the response arrives, and
            // the empty second lambda means this presenter adds no handling of its own for a
            // non-success code.
            it.code.generalAnalysisResponse(view, { view?.success(10201, it.data) }, {})
        }
    }

    override fun showFate(horoscope: String) {
        constellationModel.showFate(horoscope).dealObservable(view) {
            it.code.generalAnalysisResponse(view, { view?.success(10202, it.data) }, {})
        }
    }

    override fun showFateSentence(userId: Int, itemCode: String) {
        constellationModel.showFateSencence(userId, itemCode).dealObservable(view) {
            it.code.generalAnalysisResponse(view, { view?.success(10203, it.data) }, {})
        }
    }

    override fun showFateTaboo(userId: Int, itemCode: String) {
        constellationModel.showFateTaboo(userId, itemCode).dealObservable(view) {
            it.code.generalAnalysisResponse(view, { view?.success(10204, it.data) }, {})
        }
    }

    override fun showFateBaby(userId: Int, horoscope: String) {
        constellationModel.showFateBaby(userId, horoscope).dealObservable(view) {
            it.code.generalAnalysisResponse(view, { view?.success(10205, it.data) }, {})
        }
    }

    /**
     * Paging values go to the model unchanged, with no range check here.
     */
    override fun getUserTarotList(userId: Int, pageNum: Int, pageSize: Int) {
        constellationModel.getUserTarotList(userId, pageNum, pageSize).dealObservable(view) {
            it.code.generalAnalysisResponse(view, { view?.success(10206, it.data) }, {})
        }
    }

    override fun getQuestionAllTypes() {
        constellationModel.getQuestionAllTypes().dealObservable(view) {
            it.code.generalAnalysisResponse(view, { view?.success(10207, it.data) }, {})
        }
    }

    override fun getQuestionList(questionType: Int, pageNum: Int, pageSize: Int) {
        constellationModel.getQuestionList(questionType, pageNum, pageSize).dealObservable(view) {
            it.code.generalAnalysisResponse(view, { view?.success(10208, it.data) }, {})
        }
    }

    /**
     * This reply and getTarotModeTopic's both arrive through view.success, so the view can tell
     * them apart only by code, 10209 against 10210.
     */
    override fun getTarotMode(tarotArrayId: Int) {
        constellationModel.getTarotMode(tarotArrayId).dealObservable(view) {
            it.code.generalAnalysisResponse(view, { view?.success(10209, it.data) }, {})
        }
    }

    override fun getTarotModeTopic() {
        constellationModel.getTarotModeTopic().dealObservable(view) {
            it.code.generalAnalysisResponse(view, { view?.success(10210, it.data) }, {})
        }
    }
}
