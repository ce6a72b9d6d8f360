/*
 * Defines the MVP contract for the community square, which covers posts, topics, articles,
 * comments, replies, votes, collections and follow lists. The View adds no members to IBaseView,
 * and the Presenter is tied to it through IPresenter. The companion object holds 32 consecutive
 * integer codes from 10100 to 10131.
 */
package com.norvetia.muma.mvp.contract

import com.norvetia.muma.base.IBaseView
import com.norvetia.muma.base.IPresenter
import com.norvetia.muma.data.entity.CommentContent
import com.norvetia.muma.data.entity.EvaluateParams
import com.norvetia.muma.data.entity.ReplyParams
import com.norvetia.muma.data.entity.TalkParams
import com.norvetia.muma.data.entity.VoteParams

interface SquareContract {
    /**
     * Declares no members of its own, so a screen bound to this contract gets only what IBaseView
     * provides.
     */
    interface View : IBaseView {

    }

    /**
     * Every method returns Unit, so results cannot reach callers as return values. Paged methods
     * take pageNum and pageSize, and no range for them is set here.
     */
    interface Presenter : IPresenter<View>{
        //话题帖子
        fun getTalkList(pageNum: Int, pageSize: Int,userId: Int)          //获取帖子
        fun getTopicByCurrentDay()          //获取今日最新话题

        fun getArticles(pageNum:Int,pageSize:Int)//获取文章列表
        fun getArticlesDaily()//获取每日一篇文章
        fun getTalkListByFollower(pageNum: Int, pageSize: Int,userId: Int)  //获取关注帖子列表
        fun getTopicList(pageNum: Int, pageSize: Int)           //获取话题列表
        /**
         * info is typed Any, so the compiler accepts any non-null object, and this signature does
         * not fix the expected shape.
         */
        fun insertTalk(info: Any)     //发布帖子
        /**
         * Takes both the other user's userId and currUserId, unlike the own-list variants below,
         * which take a single userId.
         */
        fun getTalkListByOther(pageNum: Int, pageSize: Int,userId: Int,currUserId: Int)              //获取其他用户的文章列表
        fun getTalkListByUserId(pageNum: Int, pageSize: Int,userId: Int)       //获取自己文章列表
        fun getTalkListByLike(pageNum: Int, pageSize: Int,userId: Int)         //获取自己被点赞得文章
        fun getTalkListByComment(pageNum: Int, pageSize: Int,userId: Int)      //获取自己被评论的文章
        fun deleteTalk(talkId: Int)     //删除帖子
        fun getTopicById(topicId: Int)//获取话题信息
        fun getArticleDetails(articleId: Int,style: Int,userId:Int)//获取文章详情
        fun getCollections(pageNum: Int,pageSize:Int,userId: Int)
        /**
         * states, like status in addCollections and voteStatus in updateArticleVote, is a plain
         * Int whose accepted values this contract does not define.
         */
        fun addFollowing(userId: Int, anotherUserId: Int, states: Int)
        fun getReceiveLike(pageNum: Int, pageSize: Int,userId: Int)
        fun getReceiveEvaluate(pageNum: Int, pageSize: Int,userId: Int)

        fun addCollections(targetId: Int, targetGroup: Int, status: Int)
        fun getTalkListByTopic(pageNum: Int, pageSize: Int,topicId: Int)   //获取话题下帖子列表
        /**
         * This detail call and the write calls after it take parameter objects such as TalkParams,
         * ReplyParams and VoteParams instead of separate ids.
         */
        fun getTalkById(info: TalkParams)       //获取帖子详情信息
        fun insertReply(reply: ReplyParams)    //回复
        fun updateArticleVote(targetId:Int,targetGroup:Int,userId:Int,voteStatus: Int)
        fun insertComment(content: CommentContent)
        /**
         * Takes paging, a target group, a topic type and an ids list together. The list parameter
         * is non-null, so a caller with no ids must pass an empty list.
         */
        fun getCommentList(topicId: Int,pageNum: Int, pageSize: Int,userId: Int,targetGroup: Int,topicType:Int,ids:List<Int>)
        /**
         * Uses the same topic, user, group and type filters as getCommentList, but without paging
         * or an ids list.
         */
        fun getCommentListByUser(topicId:Int,userId: Int,targetGroup: Int,topicType: Int)
        fun getCommentDetails(info: EvaluateParams)
        fun getIsFollow(anotherUserId: Int, userId: Int)
        fun insertVote(vote: VoteParams)//点赞
        fun getFollowList(pageNum: Int,pageSize:Int,userId: Int)//关注列表
        fun getFollowerList(pageNum: Int,pageSize:Int,userId: Int)//粉丝列表
        fun getNewFollowerList(pageNum: Int,pageSize:Int,userId: Int)//最新关注列表
    }

    /**
     * The 32 codes run without gaps from 10100 to 10131 and are unique here.
     * TYPE_GET_TALK_LIST_BY_LIKE and TYPE_RECEIVE_LIKE share a description but hold different
     * values, 10114 and 10130.
     */
    companion object {
        // 发布帖子
        const val TYPE_INSERT_TALK = 10100

        //获取话题帖子列表
        const val TYPE_GET_TALK_LIST = 10101

        //获取今日最新话题
        const val TYPE_GET_TOPIC_BY_CURRENT_DAY = 10102

        //获取话题列表
        const val TYPE_GET_TOPIC_LIST = 10103

        //获取文章列表
        const val TYPE_GET_ARTICLES = 10104

        //获取每日一篇文章文章
        const val TYPE_GET_ARTICLES_DAILY = 10105

        //获取关注帖子列表
        const val TYPE_GET_TALK_ATTENTION = 10106

        //获取用户的帖子
        const val TYPE_GET_TALK_LIST_BY_USERID = 10107

        //获取自己关注
        const val TYPE_GET_FOLLOW_LIST = 10108

        //获取自己粉丝
        const val TYPE_GET_FOLLOWER_LIST = 10109

        //获取最新粉丝
        const val TYPE_GET_NEW_FOLLOWER_LIST = 10110

        //关注
        const val TYPE_ADD_FOLLOWING = 10111

        //通过ID查找话题
        const val TYPE_GET_TOPIC_BY_ID = 10112

        //获取话题帖子列表
        const val TYPE_GET_TALK_LIST_BY_TOPIC = 10113

        //获取自己被点赞
        const val TYPE_GET_TALK_LIST_BY_LIKE = 10114

        //获取自己被评论
        const val TYPE_GET_TALK_LIST_BY_COMMENT = 10115

        //获取自己收藏
        const val TYPE_GET_COLLECTIONS = 10116

        //获取文章信息
        const val TYPE_GET_ARTICLE_DETAILS = 10117

        //更新文章点赞
        const val TYPE_UPDATE_ARTICLE_VOTE = 10118

        //获取评论列表
        const val TYPE_GET_COMMENT_LIST = 10119

        //获取用户评论列表
        const val TYPE_GET_COMMENT_LIST_BY_USER = 10120

        //评论
        const val TYPE_INSERT_COMMENT = 10121

        //获取当前用户是否关注
        const val TYPE_GET_IS_FOLLOW = 10122

        //获取评论详情
        const val TYPE_GET_COMMENT_DETAILS = 10123

        //回复
        const val TYPE_INSERT_REPLY = 10124

        //获取帖子详情
        const val TYPE_GET_TALK_BY_ID = 10125

        //点赞
        const val TYPE_INSERT_VOTE = 10126

        //获取他人的帖子列表
        const val TYPE_GET_TALK_LIST_BY_OTHER = 10127

        //收藏
        const val TYPE_ADD_COLLECTION = 10128

        //删除帖子
        const val TYPE_DELETE_TALK = 10129

        //获取自己被点赞
        const val TYPE_RECEIVE_LIKE = 10130

        //获取自己被评论
        const val TYPE_RECEIVE_EVALUATE = 10131
    }
}
