/*
 * Wraps the square feature's remote calls: each method takes plain ids, paging values or a params
 * object, hands them to RetrofitManager.squareService and returns the resulting Observable after
 * applying dealComposeToMain. The class holds no state of its own, so methods may be called in any
 * order and repeatedly. Two request styles exist side by side. Some methods pass their arguments
 * or an entity object straight to the service. Others first pack them into a map, serialize it
 * with a new Gson instance and wrap the text as an application/json RequestBody. Each endpoint's
 * result comes back typed as its own wrapper class.
 */
package com.norvetia.muma.mvp.model

import com.google.gson.Gson
import com.norvetia.muma.data.entity.CommentContent
import com.norvetia.muma.data.entity.EvaluateParams
import com.norvetia.muma.data.entity.ReplyParams
import com.norvetia.muma.data.entity.TalkDeleteParams
import com.norvetia.muma.data.entity.TalkParams
import com.norvetia.muma.data.entity.TopicIdInfo
import com.norvetia.muma.data.entity.VoteParams
import com.norvetia.muma.extension.dealComposeToMain
import com.norvetia.muma.net.RetrofitManager
import io.reactivex.Observable
import okhttp3.MediaType
import okhttp3.RequestBody

class SquareModel {

    /**
     * Accepts Any, so the caller's object is handed to the service unchanged, and no conversion
     * happens in this method.
     */
    fun insertTalk(info: Any): Observable<GeneralWrapper> {
        return RetrofitManager.squareService.insertTalk(info).dealComposeToMain()
    }

    fun getTalkList(pageNum: Int, pageSize: Int, userId: Int): Observable<TalkWrapper> {
        return RetrofitManager.squareService.getTalkList(pageNum, pageSize, userId).dealComposeToMain()
    }

    fun getTalkListByFollower(pageNum: Int, pageSize: Int, userId: Int): Observable<TalkWrapper> {
        return RetrofitManager.squareService.getTalkListByFollower(pageNum, pageSize, userId).dealComposeToMain()
    }

    fun getTalkListByUserId(pageNum: Int, pageSize: Int, userId: Int): Observable<TalkWrapper> {
        return RetrofitManager.squareService.getTalkListByUserId(pageNum, pageSize, userId).dealComposeToMain()
    }

    /**
     * userId and currUserId are forwarded in that order to getTalkListByOthers. Both are Int, so
     * swapping them at a call site changes the query without any compile error.
     */
    fun getTalkListByOther(pageNum: Int, pageSize: Int, userId: Int, currUserId: Int): Observable<TalkWrapper> {
        return RetrofitManager.squareService.getTalkListByOthers(pageNum, pageSize, userId, currUserId).dealComposeToMain()
    }

    /**
     * Unlike the other talk lists, this one yields TalkLikeWrapper rather than TalkWrapper, so
     * callers need a separate handling path for its result.
     */
    fun getTalkListByLike(pageNum: Int, pageSize: Int, userId: Int): Observable<TalkLikeWrapper> {
        return RetrofitManager.squareService.getTalkListByLike(pageNum, pageSize, userId).dealComposeToMain()
    }

    fun getTalkListByTopic(pageNum: Int, pageSize: Int, topicId: Int): Observable<TalkWrapper> {
        return RetrofitManager.squareService.getTalkListByTopic(pageNum, pageSize, topicId).dealComposeToMain()
    }

    /**
     * Despite the method name, this is routed to the service's getTalkListComment and typed as
     * CommentWrapper, not TalkWrapper.
     */
    fun getTalkListByComment(pageNum: Int, pageSize: Int, userId: Int): Observable<CommentWrapper> {
        return RetrofitManager.squareService.getTalkListComment(pageNum, pageSize, userId).dealComposeToMain()
    }

    fun getTopicByCurrentDay(): Observable<TopicCurrentWrapper> {
        return RetrofitManager.squareService.getTopicByCurrentDay().dealComposeToMain()
    }

    fun getTopicById(topicIdInfo: TopicIdInfo): Observable<TopicCurrentWrapper> {
        return RetrofitManager.squareService.getTopicById(topicIdInfo).dealComposeToMain()
    }

    fun getTopicList(pageNum: Int,pageSize: Int): Observable<TopicListWrapper> {
        return RetrofitManager.squareService.getTopicList(pageNum,pageSize).dealComposeToMain()
    }

    fun getArticles(pageNum: Int,pageSize: Int): Observable<ArticlesWrapper> {
        // Map keys become the JSON field names, and mapOf keeps insertion order. For example,
        // pageNum=1 and pageSize=20 are sent as {"pageNum":1,"pageSize":20}. Renaming a key
        // changes the body the server receives.
        val params = RequestBody.create(MediaType.parse("application/json"), Gson().toJson(mapOf("pageNum" to pageNum,"pageSize" to pageSize)))
        return RetrofitManager.squareService.getArticles(params).dealComposeToMain()
    }

    fun getArticlesDaily(): Observable<ArticlesDailyWrapper> {
        return RetrofitManager.squareService.getArticlesDaily().dealComposeToMain()
    }

    fun getArticleDetails(articleId: Int, style: Int,userId: Int): Observable<ArticleDetailsWrapper> {
        val params = RequestBody.create(MediaType.parse("application/json"), Gson().toJson(mapOf("articleId" to articleId ,"style" to style,"userId" to userId)))
        return RetrofitManager.squareService.getArticleDetail(params).dealComposeToMain()
    }

    fun updateArticleVote(targetId: Int, targetGroup: Int,userId: Int, voteStatus: Int): Observable<GeneralWrapper> {
        // All four values go into one body as JSON numbers. For example, targetId=5,
        // targetGroup=2, userId=9 and voteStatus=1 give
        // {"targetId":5,"targetGroup":2,"userId":9,"voteStatus":1}.
        val params = RequestBody.create(MediaType.parse("application/json"), Gson().toJson(mapOf("targetId" to targetId ,"targetGroup" to targetGroup,"userId" to userId,"voteStatus" to voteStatus)))
        return RetrofitManager.squareService.updateArticleVote(params).dealComposeToMain()
    }

    /**
     * This method and the two list methods after it build identical bodies and differ only in the
     * service endpoint they call, so a change to these keys must be made in all three.
     */
    fun getFollowList(pageNum: Int,pageSize: Int,userId: Int): Observable<FansAndAttentionWrapper> {
        val params = RequestBody.create(MediaType.parse("application/json"), Gson().toJson(mapOf("pageNum" to pageNum,"pageSize" to pageSize,"userId" to userId)))
        return RetrofitManager.squareService.getFollowList(params).dealComposeToMain()
    }

    fun getFollowerList(pageNum: Int,pageSize: Int,userId: Int): Observable<FansAndAttentionWrapper> {
        val params = RequestBody.create(MediaType.parse("application/json"), Gson().toJson(mapOf("pageNum" to pageNum,"pageSize" to pageSize,"userId" to userId)))
        return RetrofitManager.squareService.getFollowerList(params).dealComposeToMain()
    }

    fun getNewFollowerList(pageNum: Int,pageSize: Int,userId: Int): Observable<FansAndAttentionWrapper> {
        val params = RequestBody.create(MediaType.parse("application/json"), Gson().toJson(mapOf("pageNum" to pageNum,"pageSize" to pageSize,"userId" to userId)))
        return RetrofitManager.squareService.getNewFollowerList(params).dealComposeToMain()
    }

    fun addFollowing(userId: Int, anotherUserId: Int,status: Int): Observable<GeneralWrapper> {
        // The other user's id is sent under the key "u", not under its parameter name, so the body
        // uses exactly that key.
        val params = RequestBody.create(MediaType.parse("application/json"), Gson().toJson(mapOf("userId" to userId ,"u" to anotherUserId,"status" to status)))
        return RetrofitManager.squareService.addFollowing(params).dealComposeToMain()
    }

    fun getCollections(pageNum: Int,pageSize: Int,userId: Int): Observable<CollectionWrapper> {
        val params = RequestBody.create(MediaType.parse("application/json"), Gson().toJson(mapOf("pageNum" to pageNum,"pageSize" to pageSize,"userId" to userId)))
        return RetrofitManager.squareService.getCollections(params).dealComposeToMain()
    }

    /**
     * Unlike the other methods that build a body, this one puts no userId in the JSON. Only
     * targetId, targetType and status are sent.
     */
    fun addCollections(targetId: Int, targetType: Int,status: Int): Observable<GeneralWrapper> {
        val params = RequestBody.create(MediaType.parse("application/json"), Gson().toJson(mapOf("targetId" to targetId,"targetType" to targetType,"status" to status )))
        return RetrofitManager.squareService.addCollection(params).dealComposeToMain()
    }

    fun getCommentList(topicId: Int,pageNum: Int,pageSize: Int,userId: Int,targetGroup: Int,topicType:Int, ids: List<Int>): Observable<CommentListWrapper> {
        // Gson serializes ids as a JSON array. For example, listOf(3, 7) becomes "ids":[3,7], and
        // an empty list becomes "ids":[], so the key is always present.
        val params = RequestBody.create(MediaType.parse("application/json"), Gson().toJson(mapOf("topicId" to topicId  ,"pageNum" to pageNum,"pageSize" to pageSize,"userId" to userId,"targetGroup" to targetGroup,"topicType" to topicType,"ids" to ids)))
        return RetrofitManager.squareService.getCommentList(params).dealComposeToMain()
    }

    fun getCommentListByUser(topicId: Int,userId: Int,targetGroup: Int,topicType:Int): Observable<CommentListByUserWrapper> {
        val params = RequestBody.create(MediaType.parse("application/json"), Gson().toJson(mapOf("topicId" to topicId,"userId" to userId,"targetGroup" to targetGroup,"topicType" to topicType)))
        return RetrofitManager.squareService.getCommentListByUser(params).dealComposeToMain()
    }

    fun insertComment(content: CommentContent): Observable<GeneralWrapper> {
        return  RetrofitManager.squareService.insertComment(content).dealComposeToMain()
    }

    /**
     * The first parameter is the other user and goes under "u"; the second is the current user and
     * goes under "userId". Both are Int, so argument order at call sites must be kept.
     */
    fun getIsFollow(anotherUserId: Int,userId: Int): Observable<GeneralWrapper> {
        val params = RequestBody.create(MediaType.parse("application/json"), Gson().toJson(mapOf("u" to anotherUserId,"userId" to userId)))
        return RetrofitManager.squareService.getIsFollow(params).dealComposeToMain()
    }

    fun getCommentDetails(info: EvaluateParams): Observable<EvaluateDetailsWrapper> {
        return RetrofitManager.squareService.getCommentDetails(info).dealComposeToMain()
    }

    fun insertReply(reply: ReplyParams): Observable<GeneralWrapper> {
        return RetrofitManager.squareService.insertReply(reply).dealComposeToMain()
    }

    fun getTalkById(info: TalkParams): Observable<TalkSingleWrapper> {
        return RetrofitManager.squareService.getTalkById(info).dealComposeToMain()
    }

    fun insertVote(vote: VoteParams): Observable<GeneralWrapper> {
        return RetrofitManager.squareService.insertVote(vote).dealComposeToMain()
    }

    fun deleteTalk(talkDeleteParams: TalkDeleteParams): Observable<GeneralWrapper> {
        return RetrofitManager.squareService.deleteTalk(talkDeleteParams).dealComposeToMain()
    }

    /**
     * Forwards to the service's receiveLike with the paging values and userId as separate
     * arguments, without building a JSON body.
     */
    fun getReceiveLike(pageNum: Int, pageSize: Int, userId: Int): Observable<ReceiveLikeWrapper> {
        return RetrofitManager.squareService.receiveLike(pageNum, pageSize, userId).dealComposeToMain()
    }

    fun getReceiveEvaluate(pageNum: Int, pageSize: Int, userId: Int): Observable<ReceiveEvaluateWrapper> {
        return RetrofitManager.squareService.receiveEvaluate(pageNum, pageSize, userId).dealComposeToMain()
    }
}
