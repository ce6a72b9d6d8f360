/*
 * Forwards each user-account request from the view to a shared UserModel and carries the response
 * back to the view. Every method takes the same path: the model call's result is passed to
 * dealObservable with the view and a block, and inside it generalAnalysisResponse reads the
 * response code and runs one of two blocks, the first calling view success and the second, where
 * filled, view error. Each method tags its callbacks with its own numeric code, so one view can
 * tell which request finished. The view may be absent, so every callback goes through a null-safe
 * call.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.base.BasePresenter
import com.norvetia.muma.data.entity.UserTags
import com.norvetia.muma.extension.dealObservable
import com.norvetia.muma.extension.generalAnalysisResponse
import com.norvetia.muma.mvp.contract.UserContract
import com.norvetia.muma.mvp.model.UserModel

/**
 * Gets the view from BasePresenter; each method reads that view property when building its
 * callbacks, so results reach whichever view is attached when the response arrives.
 */
class UserPresenter : BasePresenter<UserContract.View>() ,UserContract.Presenter{

    /**
     * Created on the first request and then shared by all methods, so building the presenter does
     * not create a model.
     */
    private val userModel: UserModel by lazy {
        UserModel()
    }

    override fun addFeedback(feedback: Any) {
        userModel.addFeedback(feedback).dealObservable(view) {
            generalAnalysisResponse(it.code, view, {
                view?.success(10015, "成功提交")

            }, {

            })
        }
    }

    override fun completeInfo(userId: Int) {
        userModel.completeInfo(userId).dealObservable(view) {
            generalAnalysisResponse(it.code, view, {
                // Both outcomes report fixed text under the same code 10017, so the view tells
                // them apart only by success versus error.
                view?.success(10017, "成功提交")
            }, {
                view?.error(10017, "提交失败")
            })
        }
    }

    override fun logout(userId: Int, registrationId: String) {
        userModel.logout(userId, registrationId).dealObservable(view) { result ->
            generalAnalysisResponse(result.code, view, {
                // Both outcomes pass the server's message through instead of fixed text, so what
                // the user sees comes from the response.
                view?.success(10018, result.message)

            }, {
                view?.error(10018, result.message)
            })
        }

    }

    override fun forgetAndUpdatePwd(mobile: String, verifyCode: String, newPwd: String) {
        userModel.forgetAndUpdatePwd(mobile, verifyCode, newPwd).dealObservable(view) { data ->
            generalAnalysisResponse(data.code, view, {
                // The whole response goes to the view, not only its data, so the view can read the
                // code and message too.
                view?.success(10016, data)
            }, {
                view?.error(10016, data.message)
            })
        }
    }

    override fun changeOnlineStatus(userId: Int, online: Int) {
        userModel.changeOnlineStatus(userId, online).dealObservable(view) { result ->
            generalAnalysisResponse(result.code, view, {
                view?.success(10019, result.message)
            }, {
                view?.error(10019, result.message)
            })
        }
    }

    override fun userFirstSetPassword(pwd: String) {
        userModel.userFirstSetPassword(pwd).dealObservable(view) {
            generalAnalysisResponse(it.code, view, {
                view?.success(10010, it)
            }, {

            })
        }
    }

    override fun getUserInfo() {
        userModel.getUserInfo().dealObservable(view) {
            generalAnalysisResponse(it.code, view, {
                // The !! throws if a response that takes the success branch carries null data, so
                // the view only ever receives a non-null payload here.
                view?.success(10009, it.data!!)
            }, {

            })
        }
    }

    override fun getUserSimple(userId: Int) {
        userModel.getUserSimple(userId).dealObservable(view) {
            generalAnalysisResponse(it.code, view, {
                // Same rule as the full profile request: the success branch needs non-null data or
                // the !! throws.
                view?.success(10008, it.data!!)
            }, {

            })
        }
    }

    override fun deleteUserTags(userId: Int, ids: List<Int>) {
        userModel.deleteUserTags(userId, ids).dealObservable(view) {
            generalAnalysisResponse(it.code, view, {
                view?.success(10007, it.data)
            }, {

            })
        }
    }

    override fun saveUserTags(userTags: UserTags) {
        userModel.saveUserTags(userTags).dealObservable(view) {
            generalAnalysisResponse(it.code, view, {
                view?.success(10006, it.data)
            }, {

            })
        }
    }

    override fun getUserTags(userId: Int) {
        userModel.getUserTags(userId).dealObservable(view) {
            generalAnalysisResponse(it.code, view, {
                view?.success(10005, it.data)
            }, {})
        }

    }

    override fun getTagsLists(profession: String) {
        userModel.getTagsLists(profession).dealObservable(view) {
            generalAnalysisResponse(it.code, view, {
                view?.success(10004, it.data)
            }, {

            })
        }
    }

    override fun userModifyInfo(info: Any) {
        // The model method is named userModelInfo, while the presenter keeps the contract's name
        // userModifyInfo.
        userModel.userModelInfo(info).dealObservable(view) {
            generalAnalysisResponse(it.code, view, {
                // The view gets the response message, not its data, as the success payload.
                view?.success(10003, it.message)
            }, {

            })
        }
    }

    override fun userModifyMobile(oldMobile: String, newMobile: String, msg: String) {
        userModel.userModifyMobile(oldMobile, newMobile, msg).dealObservable(view) { data ->
            generalAnalysisResponse(data.code, view, {
                view?.success(10012, data)
            }, {
                view?.error(10012, data.message)
            })
        }
    }

    override fun userModifyPassword(password: String, oldPassword: String) {
        userModel.userModifyPassword(password, oldPassword).dealObservable(view) { data ->
            generalAnalysisResponse(data.code, view, {
                view?.success(10011, data)
            }, {
                view?.error(10011, data.message)
            })
        }
    }

    override fun userLoginByMobile(loginType: Int, mobile: String, msg: String, password: String) {
        userModel.userLoginByMobile(loginType, mobile, msg, password).dealObservable(view) { wrapper ->
            generalAnalysisResponse(wrapper.code, view, {
                view?.success(10001, wrapper.data)
            }, {
                // Unlike the other failure paths, the whole wrapper goes to the view, so the error
                // handler can read its code and data, not just a message.
                view?.error(10001, wrapper)
            })
        }
    }

    override fun getSecurityCode(mobile: String, msgType: String) {
        userModel.getSecurityCode(mobile, msgType).dealObservable(view) { data ->
            generalAnalysisResponse(data.code, view, {
                // The view gets the response's data field and, on failure, its message under the
                // same code.
                view?.success(10002, data.data)
            }, {
                view?.error(10002, data.message)

            })
        }

    }
}
