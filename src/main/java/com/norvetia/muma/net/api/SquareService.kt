/*
 * Declares the Retrofit endpoints for talks, comments, replies, votes, follows, collections,
 * articles and topics, each returning an RxJava Observable of a response wrapper. Retrofit builds
 * the implementation at runtime, so each method here is only an annotation-driven description of a
 * request, with no body of its own. GET methods put their Int arguments into the query string.
 * POST methods send either an entity object through the installed converter or a caller-built
 * okhttp RequestBody, which is passed through without conversion. With the usual RxJava 2 call
 * adapter, nothing is sent until subscription, and each subscription issues its own HTTP call.
 */
package com.norvetia.muma.net.api

import com.norvetia.muma.data.entity.CommentContent
import com.norvetia.muma.data.entity.EvaluateParams
import com.norvetia.muma.data.entity.ReplyParams
import com.norvetia.muma.data.entity.TalkDeleteParams
import com.norvetia.muma.data.entity.TalkParams
import com.norvetia.muma.data.entity.TopicIdInfo
import com.norvetia.muma.data.entity.VoteParams
import com.norvetia.muma.mvp.model.ArticleDetailsWrapper
import com.norvetia.muma.mvp.model.ArticlesDailyWrapper
import com.norvetia.muma.mvp.model.ArticlesWrapper
import com.norvetia.muma.mvp.model.CollectionWrapper
import com.norvetia.muma.mvp.model.CommentListByUserWrapper
import com.norvetia.muma.mvp.model.CommentListWrapper
import com.norvetia.muma.mvp.model.CommentWrapper
import com.norvetia.muma.mvp.model.EvaluateDetailsWrapper
import com.norvetia.muma.mvp.model.FansAndAttentionWrapper
import com.norvetia.muma.mvp.model.GeneralWrapper
import com.norvetia.muma.mvp.model.ReceiveEvaluateWrapper
import com.norvetia.muma.mvp.model.ReceiveLikeWrapper
import com.norvetia.muma.mvp.model.TalkLikeWrapper
import com.norvetia.muma.mvp.model.TalkSingleWrapper
import com.norvetia.muma.mvp.model.TalkWrapper
import com.norvetia.muma.mvp.model.TopicCurrentWrapper
import com.norvetia.muma.mvp.model.TopicListWrapper

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Every path begins with a slash, so Retrofit resolves it against the host of the base URL and
 * drops any path the base URL carries. Paged GETs take pageNum and pageSize. For example,
 * getTalkList(1, 20, 7) requests /divine/talk/getTalkLists?pageNum=1&pageSize=20&userId=7,
 * getTalkListByOthers also appends currUserId, and getTalkListByTopic sends topicId in place of
 * userId. Several lookups, such as getTalkById, getArticles and the follow lists, use POST with a
 * body rather than a query. insertTalk accepts Any, so the object passed must be one the converter
 * can serialize, and RequestBody callers set the content type themselves.
 */
interface SquareService {
    /**
     * 获取talk列表
     */
    @GET("/divine/talk/getTalkLists")
    fun getTalkList(@Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int, @Query("userId") userId: Int):
            Observable<TalkWrapper>


    /**
     * 获取收到的评价列表
     */
    @GET("/divine/talk/v1/receiveReply")
    fun receiveEvaluate(@Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int, @Query("userId") userId: Int):
            Observable<ReceiveEvaluateWrapper>


    /**
     *  获取收到的 Like 列表。
     */
    @GET("/divine/talk/v1/receiveLike")
    fun receiveLike(@Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int, @Query("userId") userId: Int):
            Observable<ReceiveLikeWrapper>

    /**
     * 我的原创列表
     */
    @GET("/divine/talk/getTalkListByUserId")
    fun getTalkListByUserId(@Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int, @Query("userId") userId: Int):
            Observable<TalkWrapper>


    /**
     * 获取评论列表。
     */
    @GET("/divine/talk/v1/talkListByComment")
    fun getTalkListComment(@Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int, @Query("userId") userId: Int):
            Observable<CommentWrapper>


    /**
     * 获取点赞的Talk列表。
     */
    @GET("/divine/talk/talkListByLike")
    fun getTalkListByLike(@Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int, @Query("userId") userId: Int):
            Observable<TalkLikeWrapper>


    /**
     * 获取关注的人的Talk列表
     */
    @GET("/divine/talk/getTalkListByFollower")
    fun getTalkListByFollower(@Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int, @Query("userId") userId: Int):
            Observable<TalkWrapper>

    /**
     * 上传TALK
     */
    @POST("/divine/talk/insertTalk")
    fun insertTalk(@Body info: Any): Observable<GeneralWrapper>

    /**
     * 删除talk
     */
    @POST("/divine/talk/deleteTalk")
    fun deleteTalk(@Body info: TalkDeleteParams): Observable<GeneralWrapper>

    /**
     *  获取其他人的TALK
     */
    @GET("/divine/talk/getTalkListByOthers")
    fun getTalkListByOthers(@Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int, @Query("userId") userId: Int, @Query("currUserId") currUserId: Int):
            Observable<TalkWrapper>


    /**
     * 根据talkId获取talk
     */
    @POST("/divine/talk/getTalkById")
    fun getTalkById(@Body info: TalkParams):
            Observable<TalkSingleWrapper>

    /**
     * 获取这个用户的所有粉丝
     */
    @POST("/divine/follow/getFollowerList")
    fun getFollowerList(@Body body: RequestBody):
            Observable<FansAndAttentionWrapper>

    /**
     * 获取新的粉丝列表
     */
    @POST("/divine/follow/getNewFollowerList")
    fun getNewFollowerList(@Body body: RequestBody):
            Observable<FansAndAttentionWrapper>

    /**
     * 获取这个用户的所有关注的人
     */
    @POST("/divine/follow/getFollowList")
    fun getFollowList(@Body body: RequestBody):
            Observable<FansAndAttentionWrapper>

    /**
     * 关注对方
     */
    @POST("/divine/follow/addFollowing")
    fun addFollowing(@Body body: RequestBody): Observable<GeneralWrapper>

    /**
     * 判断关注状态
     */
    @POST("/divine/follow/getIsFollow")
    fun getIsFollow(@Body body: RequestBody): Observable<GeneralWrapper>

    /**
     * 插入Comment。
     */
    @POST("/divine/comment/insertComment")
    fun insertComment(@Body info: CommentContent): Observable<GeneralWrapper>

    /**
     * 获取用户收藏的文章列表
     */
    @POST("/divine/collection/getCollections")
    fun getCollections(@Body body: RequestBody): Observable<CollectionWrapper>

    /**
     * 添加收藏
     */
    @POST("/divine/collection/addCollection")
    fun addCollection(@Body body: RequestBody): Observable<GeneralWrapper>

    /**
     * 获取文章列表
     */
    @POST("/divine/article/getArticles")
    fun getArticles(@Body body: RequestBody): Observable<ArticlesWrapper>

    /**
     * 返回当天的文章
     */
    @GET("/divine/article/getArticlesDaily")
    fun getArticlesDaily(): Observable<ArticlesDailyWrapper>

    /**
     * Add Vote Interface
     */
    @POST("/divine/vote/insertVote")
    fun insertVote(@Body vote: VoteParams): Observable<GeneralWrapper>

    /**
     * 返回文章详情
     */
    @POST("/divine/article/getArticleDetail")
    fun getArticleDetail(@Body body: RequestBody): Observable<ArticleDetailsWrapper>

    /**
     * 更新文章投票
     */
    @POST("/divine/article/updateArticleVote")
    fun updateArticleVote(@Body body: RequestBody): Observable<GeneralWrapper>

    /**
     * 返回星评细节
     */
    @POST("/divine/comment/getCommentDetails")
    fun getCommentDetails(@Body info: EvaluateParams): Observable<EvaluateDetailsWrapper>

    /**
     * 获取评论列表
     */
    @POST("/divine/comment/getCommentList")
    fun getCommentList(@Body body: RequestBody): Observable<CommentListWrapper>

    /**
     * 根据用户获取评论的列表
     */
    @POST("/divine/comment/getCommentListByUser")
    fun getCommentListByUser(@Body body: RequestBody): Observable<CommentListByUserWrapper>

    /**
     * 插入回复
     */
    @POST("/divine/reply/insertReply")
    fun insertReply(@Body reply: ReplyParams): Observable<GeneralWrapper>

    /**
     * 返回topic列表
     */
    @GET("/divine/topic/getTopicList")
    fun getTopicList(@Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int): Observable<TopicListWrapper>

    /**
     * 根据当前日期获取对应的topic
     */
    @GET("/divine/topic/getTopicByCurrentDay")
    fun getTopicByCurrentDay(): Observable<TopicCurrentWrapper>

    /**
     * 根据topic Id来获取topic
     */
    @POST("/divine/topic/getTopicById")
    fun getTopicById(@Body info: TopicIdInfo): Observable<TopicCurrentWrapper>

    /**
     * 根据topicId获取talk列表
     */
    @GET("/divine/talk/getTalkListByTopic")
    fun getTalkListByTopic(@Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int, @Query("topicId") topicId: Int):
            Observable<TalkWrapper>

}
