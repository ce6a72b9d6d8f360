package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.base.BasePresenter
import com.norvetia.muma.data.entity.CommentContent
import com.norvetia.muma.data.entity.EvaluateParams
import com.norvetia.muma.data.entity.ReplyParams
import com.norvetia.muma.data.entity.TalkDeleteParams
import com.norvetia.muma.data.entity.TalkParams
import com.norvetia.muma.data.entity.TopicIdInfo
import com.norvetia.muma.data.entity.VoteParams
import com.norvetia.muma.extension.dealObservable
import com.norvetia.muma.extension.generalAnalysisResponse
import com.norvetia.muma.mvp.contract.SquareContract
import com.norvetia.muma.mvp.model.SquareModel

/**
 * Each request is forwarded to SquareModel and its observable is handed to dealObservable with the
 * current view. Most requests use a callback class that receives this presenter. Delete, article
 * details, follow and collection handle the response inline through generalAnalysisResponse.
 */
class SquarePresenter : BasePresenter<SquareContract.View>(), SquareContract.Presenter {

    /**
     * The model is created on first use and then shared by every request this presenter makes.
     */
    private val squareModel: SquareModel by lazy { SquareModel() }

    /**
     * 插入talk
     * @param info Any
     */
    override fun insertTalk(info: Any) {
        // info is typed Any and is passed to the model without any check here.
        squareModel.insertTalk(info)
            .dealObservable(view, InsertTalkHandler(this))
    }

    /**
     * 删除talk
     * @param talkId Int
     */
    override fun deleteTalk(talkId: Int) {
        // Success and failure both report code 10129 with the server message, so the view tells
        // them apart by which method is called, not by the code.
        squareModel.deleteTalk(TalkDeleteParams(talkId))
            .dealObservable(view, { result ->
                result.code.generalAnalysisResponse(view, {
                    // view is nullable, so if it is null when the response arrives, this update is
                    // skipped.
                    view?.success(10129, result.message)
                }, {
                    view?.error(10129, result.message)
                })
            })
    }

    /**
     * 获取topic内的talk
     * @param pageNum Int
     * @param pageSize Int
     * @param userId Int
     */
    override fun getTalkList(pageNum: Int, pageSize: Int, userId: Int) {
        squareModel.getTalkList(pageNum, pageSize, userId)
            .dealObservable(view, TalkListResponseHandler(this))
    }

    /**
     * 获取关注talk
     * @param pageNum Int
     * @param pageSize Int
     * @param userId Int
     */
    override fun getTalkListByFollower(pageNum: Int, pageSize: Int, userId: Int) {
        squareModel.getTalkListByFollower(pageNum, pageSize, userId)
            .dealObservable(view, SquarePresenterGetTalkListByFollowerLambda(this))
    }

    /**
     * 获取topic内的talk
     * @param pageNum Int
     * @param pageSize Int
     * @param topicId Int
     */
    override fun getTalkListByTopic(pageNum: Int, pageSize: Int, topicId: Int) {
        squareModel.getTalkListByTopic(pageNum, pageSize, topicId)
            .dealObservable(view, SquarePresenterGetTalkListByTopicLambda(this))
    }

    /**
     * 获取个人talk
     * @param pageNum Int
     * @param pageSize Int
     * @param userId Int
     */
    override fun getTalkListByUserId(pageNum: Int, pageSize: Int, userId: Int) {
        squareModel.getTalkListByUserId(pageNum, pageSize, userId)
            .dealObservable(view, SquarePresenterGetTalkListByUserIdLambda(this))
    }

    /**
     * 获取他人talk
     * @param pageNum Int
     * @param pageSize Int
     * @param userId Int
     */
    override fun getTalkListByOther(pageNum: Int, pageSize: Int, userId: Int, currUserId: Int) {
        // Both the owner of the talks (userId) and the current user (currUserId) are forwarded.
        squareModel.getTalkListByOther(pageNum, pageSize, userId, currUserId)
            .dealObservable(view, SquarePresenterGetTalkListByOtherLambda(this))
    }

    /**
     * 获取喜欢内的talk
     * @param pageNum Int
     * @param pageSize Int
     * @param userId Int
     */
    override fun getTalkListByLike(pageNum: Int, pageSize: Int, userId: Int) {
        squareModel.getTalkListByLike(pageNum, pageSize, userId)
            .dealObservable(view, SquarePresenterGetTalkListByLikeLambda(this))
    }

    /**
     * 获取今日热聊
     */
    override fun getTopicByCurrentDay() {
        squareModel.getTopicByCurrentDay()
                .dealObservable(view, SquarePresenterGetTopicByCurrentDayLambda(this))
    }

    /**
     * 根据id获取一个topic
     */
    override fun getTopicById(topicId: Int) {
        // The single topic id is wrapped twice, in TopicIdInfo.Ids inside TopicIdInfo, before
        // being sent.
        squareModel.getTopicById(TopicIdInfo(TopicIdInfo.Ids(topicId)))
                .dealObservable(view, TopicByIdHandler(this))
    }

    /**
     * 获取所有topic
     * @param pageNum Int
     * @param pageSize Int
     */
    override fun getTopicList(pageNum: Int, pageSize: Int) {
        squareModel.getTopicList(pageNum, pageSize)
            .dealObservable(view, TopicListHandler(this))
    }

    /**
     * 获取文章列表
     * @param pageNum Int
     * @param pageSize Int
     */
    override fun getArticles(pageNum: Int, pageSize: Int) {
        squareModel.getArticles(pageNum, pageSize)
            .dealObservable(view, ArticlesHandler(this))
    }

    /**
     * 获取每日推送文章
     */
    override fun getArticlesDaily() {
        squareModel.getArticlesDaily()
            .dealObservable(view, ArticlesDailyHandler(this))
    }


    /**
     * 获取文章详情
     * @param style Int
     * @param articleId Int
     */
    override fun getArticleDetails(articleId: Int, style: Int, userId: Int) {
        // The failure branch is empty, so a non-success code gives the view no callback at all. On
        // success only result.data reaches the view under code 10117.
        squareModel.getArticleDetails(articleId, style, userId)
            .dealObservable(view, { result ->
                result.code.generalAnalysisResponse(view, {
                    view?.success(10117, result.data)
                }, { })
            })
    }

    /**
     * 点赞点踩
     * @param targetId Int
     * @param voteStatus Int
     */
    override fun updateArticleVote(targetId: Int, targetGroup: Int, userId: Int, voteStatus: Int) {
        squareModel.updateArticleVote(targetId, targetGroup, userId, voteStatus)
            .dealObservable(view, ArticleVoteResponseHandler(this))
    }

    /**
     * 获取用户关注列表
     * @param pageNum Int
     * @param pageSize Int
     * @param userId Int
     */
    override fun getFollowList(pageNum: Int, pageSize: Int, userId: Int) {
        squareModel.getFollowList(pageNum, pageSize, userId)
            .dealObservable(view, FollowListResponseHandler(this))
    }

    /**
     * 获取用户粉丝列表
     * @param pageNum Int
     * @param pageSize Int
     * @param userId Int
     */
    override fun getFollowerList(pageNum: Int, pageSize: Int, userId: Int) {
        squareModel.getFollowerList(pageNum, pageSize, userId)
            .dealObservable(view, FollowerListResponseHandler(this))
    }

    /**
     * 获取用户最新关注列表
     * @param pageNum Int
     * @param pageSize Int
     * @param userId Int
     */
    override fun getNewFollowerList(pageNum: Int, pageSize: Int, userId: Int) {
        squareModel.getNewFollowerList(pageNum, pageSize, userId)
            .dealObservable(view, NewFollowerListResponseHandler(this))
    }

    /**
     * 添加关注
     * @param anotherUserId Int
     * @param states Int
     * @param userId Int
     */
    override fun addFollowing(userId: Int, anotherUserId: Int, states: Int) {
        // On success the whole result object goes to the view under code 10111, not just its data.
        // A non-success code produces no view callback.
        squareModel.addFollowing(userId, anotherUserId, states)
            .dealObservable(view, { result ->
                result.code.generalAnalysisResponse(view, {
                    view?.success(10111, result)
                }, { })
            })
    }

    /**
     * 获取评论喜欢
     * @param pageNum Int
     * @param pageSize Int
     * @param userId Int
     */
    override fun getTalkListByComment(pageNum: Int, pageSize: Int, userId: Int) {
        squareModel.getTalkListByComment(pageNum, pageSize, userId)
            .dealObservable(view, SquarePresenterGetTalkListByCommentLambda(this))
    }

    /**
     * 获取收藏列表
     * @param pageNum Int
     * @param pageSize Int
     * @param userId Int
     */
    override fun getCollections(pageNum: Int, pageSize: Int, userId: Int) {
        squareModel.getCollections(pageNum, pageSize, userId)
            .dealObservable(view, CollectionsHandler(this))
    }

    /**
     * 添加和取消收藏
     * @param targetId Int
     * @param targetGroup Int
     * @param status Int
     */
    override fun addCollections(targetId: Int, targetGroup: Int, status: Int) {
        // One call both adds and cancels, depending on status. On success the whole result goes to
        // the view under code 10128. A non-success code produces no view callback.
        squareModel.addCollections(targetId, targetGroup, status)
            .dealObservable(view, { result ->
                result.code.generalAnalysisResponse(view, {
                    view?.success(10128, result)
                }, { })
            })
    }


    /**
     * 获取评论列表
     *
     * @param pageNum Int
     * @param pageSize Int
     * @param userId Int
     */
    override fun getCommentList(
        topicId: Int,
        pageNum: Int,
        pageSize: Int,
        userId: Int,
        targetGroup: Int,
        topicType: Int,
        ids: List<Int>
    ) {
        // The ids list is passed on as the same list object, so changes the caller makes to it
        // before the model reads it are seen by the model.
        squareModel.getCommentList(topicId, pageNum, pageSize, userId, targetGroup, topicType, ids)
            .dealObservable(view, CommentListHandler(this))
    }

    /**
     * 获取个人评论列表，包括二级以下
     * @param topicId Int
     * @param userId Int
     * @param targetGroup Int
     * @param topicType Int
     */
    override fun getCommentListByUser(topicId: Int, userId: Int, targetGroup: Int, topicType: Int) {
        squareModel.getCommentListByUser(topicId, userId, targetGroup, topicType)
            .dealObservable(view, CommentListByUserHandler(this))
    }

    /**
     * 插入评论内容
     * @param content CommentContent
     */
    override fun insertComment(content: CommentContent) {
        squareModel.insertComment(content)
            .dealObservable(view, InsertCommentHandler(this))
    }

    /**
     * 获取是否已经关注过这个用户
     * @param anotherUserId Int
     * @param userId Int
     */
    override fun getIsFollow(anotherUserId: Int, userId: Int) {
        squareModel.getIsFollow(anotherUserId, userId)
            .dealObservable(view, IsFollowResponseHandler(this))
    }

    /**
     * 获取评论具体内容
     * @param info EvaluateParams
     */
    override fun getCommentDetails(info: EvaluateParams) {
        squareModel.getCommentDetails(info)
            .dealObservable(view, CommentDetailsHandler(this))
    }

    /**
     * 评论互相回复
     * @param reply ReplyParams
     */
    override fun insertReply(reply: ReplyParams) {
        squareModel.insertReply(reply)
            .dealObservable(view, InsertReplyHandler(this))
    }

    /**
     * 获取话题具体内容
     * @param info TalkParams
     */
    override fun getTalkById(info: TalkParams) {
        squareModel.getTalkById(info)
            .dealObservable(view, TalkByIdResponseHandler(this))
    }

    /**
     * Submits a vote and hands the response to InsertVoteHandler.
     */
    override fun insertVote(vote: VoteParams) {
        squareModel.insertVote(vote)
            .dealObservable(view, InsertVoteHandler(this))
    }

    /**
     * Gets one page of likes received by userId.
     */
    override fun getReceiveLike(pageNum: Int, pageSize: Int, userId: Int) {
        squareModel.getReceiveLike(pageNum, pageSize, userId)
            .dealObservable(view, ReceiveLikeResponseHandler(this))
    }

    /**
     * Gets one page of comments received by userId.
     */
    override fun getReceiveEvaluate(pageNum: Int, pageSize: Int, userId: Int) {
        squareModel.getReceiveEvaluate(pageNum, pageSize, userId)
            .dealObservable(view, ReceiveEvaluateResponseHandler(this))
    }
}
