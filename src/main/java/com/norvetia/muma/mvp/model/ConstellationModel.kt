/*
 * Builds calls for horoscope and tarot endpoints on the service that
 * RetrofitManager.getConstellationService returns, then passes each resulting Observable through
 * dealComposeToMain before handing it back. Most methods serialise their arguments with Gson into
 * a JSON RequestBody. The others pass arguments straight to the service, and getTarotMode passes
 * an unserialised map. The class keeps no state, so its methods can be called in any order.
 */
package com.norvetia.muma.mvp.model

import com.google.gson.Gson
import com.norvetia.muma.extension.dealComposeToMain
import com.norvetia.muma.net.RetrofitManager

import io.reactivex.Observable

import okhttp3.MediaType
import okhttp3.RequestBody

class ConstellationModel{
    fun showScore(id:Int,horoscope:String):Observable<GeneralWrapper>{
        val service = RetrofitManager.getConstellationService()
        // Gson writes this map as a JSON object, so id 7 and horoscope "leo" become
        // {"id":7,"horoscope":"leo"}.
        val postParams = mapOf("id" to id , "horoscope" to horoscope)
        val requestBody = RequestBody.create(MediaType.parse("application/json"),
                Gson().toJson(postParams))
       return  service.showScore(requestBody).dealComposeToMain()
    }

    fun showFate(horoscope:String):Observable<GeneralWrapper>{
        val service = RetrofitManager.getConstellationService()
        // The body holds only the horoscope key, unlike showScore, which also sends an id.
        val postParams = mapOf( "horoscope" to horoscope)
        val requestBody = RequestBody.create(MediaType.parse("application/json"),
                Gson().toJson(postParams))
        return  service.showFate(requestBody).dealComposeToMain()
    }

    /**
     * No JSON body is built here, and both arguments go to the service method as they are.
     */
    fun showFateSencence(userId:Int,itemCode:String):Observable<GeneralWrapper> =
            RetrofitManager.getConstellationService().showFateSentence(userId,itemCode).dealComposeToMain()

    fun showFateTaboo(userId:Int,itemCode:String):Observable<FateTabooWrapper> =
            RetrofitManager.getConstellationService().showFateTaboo(userId,itemCode).dealComposeToMain()

    fun showFateBaby(userId: Int,horoscope: String):Observable<BabyWrapper>{
        // The body uses the key "id" for userId, so the server sees the same shape as in
        // showScore.
        var postParams = mapOf("id" to userId,"horoscope" to horoscope)
        var requestBody = RequestBody.create(MediaType.parse("application/json"),
                Gson().toJson(postParams))
        return RetrofitManager.getConstellationService().showFateBaby(requestBody).dealComposeToMain()
    }

    /**
     * Paging values go to the service as separate arguments, while getQuestionList puts them
     * inside the JSON body.
     */
    fun getUserTarotList(userId:Int,pageNum:Int,pageSize:Int):Observable<UserTarotListWrapper> = RetrofitManager.getConstellationService().getUserTarotList(userId,pageNum,pageSize).dealComposeToMain()

    fun getQuestionAllTypes():Observable<TarotDivinationQuestionTypeWrapper> = RetrofitManager.getConstellationService().getQuestionAllTypes().dealComposeToMain()

    fun getQuestionList(questionType:Int,pageNum:Int,pageSize:Int): Observable<TarotDivinationQuestionWrapper> {
        // With questionType 2, page 1 and size 10, the body is
        // {"questionType":2,"pageNum":1,"pageSize":10}.
        var postParams = mapOf("questionType" to questionType,"pageNum" to pageNum,"pageSize" to pageSize)
        var requestBody = RequestBody.create(MediaType.parse("application/json"),
                Gson().toJson(postParams))
        return RetrofitManager.getConstellationService().getQuestions(requestBody).dealComposeToMain()
    }

    fun getTarotModeTopic_placeholder() = Unit

    fun getTarotMode(tarotArrayId:Int):Observable<TarotModeWrapper>{
        var postParams = mapOf("tarotArrayId" to tarotArrayId)
        // The map goes to the service without Gson, so the way it is encoded depends on how
        // getTarotMode is declared on the service.
        return RetrofitManager.getConstellationService().getTarotMode(postParams).dealComposeToMain()

    }

    fun getTarotModeTopic():Observable<TarotModeTopicWrapper>{
        // Fixed dictionary entry that holds the tarot mode topics
        var postParams = mapOf("dictId" to 4000,"itemCode" to 1)
        // Gson writes both values as JSON numbers, giving {"dictId":4000,"itemCode":1}.
        var requestBody = RequestBody.create(MediaType.parse("application/json"),
                Gson().toJson(postParams))
        return RetrofitManager.getConstellationService().getTarotModeTopic(requestBody).dealComposeToMain()
    }

}
