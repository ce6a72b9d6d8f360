/*
 * Declares the tarot question and fate endpoints for Retrofit, each returning an RxJava Observable
 * of a wrapper type. getTarotMode is the only form-encoded call; each Int value in its map is sent
 * as a form field of the same key. Other POST calls send a caller-built RequestBody, and GET calls
 * send query parameters.
 */
package com.norvetia.muma.net.api

import com.norvetia.muma.mvp.model.BabyWrapper
import com.norvetia.muma.mvp.model.FateTabooWrapper
import com.norvetia.muma.mvp.model.GeneralWrapper
import com.norvetia.muma.mvp.model.TarotDivinationQuestionTypeWrapper
import com.norvetia.muma.mvp.model.TarotDivinationQuestionWrapper
import com.norvetia.muma.mvp.model.TarotModeTopicWrapper
import com.norvetia.muma.mvp.model.TarotModeWrapper
import com.norvetia.muma.mvp.model.UserTarotListWrapper

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * @description：星座模块接口请求Service
 */
interface ConstellationService {

    /**
     * 获取塔罗牌问题类型列表
     */
    @GET("/divine/question/getAllTypes")
    fun getQuestionAllTypes(): Observable<TarotDivinationQuestionTypeWrapper>

    /**
     *  进入 设置时 各变量相关文案
     */
    @POST("/divine/dictItem/getDictItemInfo")
    fun getTarotModeTopic(@Body body: RequestBody): Observable<TarotModeTopicWrapper>

    /**
     *  进入 设置时 获取用户上次使用记录
     */
    @FormUrlEncoded
    @POST("/divine/tarot/getTarotDefaultById")
    fun getTarotMode(@FieldMap map: Map<String, Int>): Observable<TarotModeWrapper>

    /**
     * 获取问题列表
     */
    @POST("/divine/question/getQuestions")
    fun getQuestions(@Body body: RequestBody): Observable<TarotDivinationQuestionWrapper>

    /**
     * This takes the same user and item query parameters as showFateTaboo but decodes into
     * GeneralWrapper instead of FateTabooWrapper.
     */
    @GET("/divine/fate/showFateSentence")
    fun showFateSentence(@Query("userId") userId: Int, @Query("itemCode") itemCode: String): Observable<GeneralWrapper>

    /**
     * Given the same userId and itemCode as showFateSentence, this returns the structured
     * FateTabooWrapper result.
     */
    @GET("/divine/fate/showFateTaboo")
    fun showFateTaboo(@Query("userId") userId: Int, @Query("itemCode") itemCode: String): Observable<FateTabooWrapper>

    /**
     * Among showFate, showFateBaby and showScore, only showFateBaby decodes a dedicated
     * BabyWrapper; the other two return GeneralWrapper.
     */
    @POST("/divine/fate/showFate")
    fun showFate(@Body body: RequestBody): Observable<GeneralWrapper>

    @POST("/divine/fate/showFatebaby")
    fun showFateBaby(@Body body: RequestBody): Observable<BabyWrapper>

    @POST("/divine/fate/showScore")
    fun showScore(@Body body: RequestBody): Observable<GeneralWrapper>

    /**
     * No page size defaults here, so every caller must pass userId, pageNum and pageSize
     * explicitly.
     */
    @GET("/divine/tarot/getUserTarotList")
    fun getUserTarotList(@Query("userId") userId: Int, @Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int): Observable<UserTarotListWrapper>

}
